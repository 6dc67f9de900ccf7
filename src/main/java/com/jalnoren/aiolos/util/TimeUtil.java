package com.jalnoren.aiolos.util;

public class TimeUtil {

    /** Wall-clock time in whole seconds. */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
