/* Stand-in for the unpublished layout library (see AutoLayout): design units to pixels. */
package com.superdo.magina.autolayout.util;

import com.superdo.magina.autolayout.AutoLayout;

public final class AutoSizeUtil {

    private AutoSizeUtil() {
    }

    public static float scaleSize(int size) {
        return size * AutoLayout.getUnitSize();
    }

    public static float scaleSizeFloat(float size) {
        return size * AutoLayout.getUnitSize();
    }
}
