package com.jalnoren.aiolos.util;

import android.content.Context;

/**
 * Guards UsageReporter's session calls against re-entry: a start while a start is already open
 * (no pause between) is not a first entry, and a pause with no open start is locked out.
 * Aiolos's activity callbacks leave the guard after each pause.
 */
public class ReentryGuard {

    private static boolean entered;

    /** True for a start after a pause (or the first start); marks the start open. */
    public static synchronized boolean wasFirstEntry(Context context) {
        boolean first = !entered;
        entered = true;
        return first;
    }

    /** True while no start is open, so a pause has nothing to end. */
    public static synchronized boolean isLocked(Context context) {
        return !entered;
    }

    public static synchronized void leave() {
        entered = false;
    }
}
