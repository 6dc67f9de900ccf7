/* Stand-in for the unpublished layout library (see AutoLayout): sizes and text sizes in design units. */
package com.superdo.magina.autolayout.util;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    /** Text size in pixels for a size in design units. */
    public static float getTextSize(int size) {
        return AutoSizeUtil.scaleSize(size);
    }

    /** Pixels for a size in design units. */
    public static int getSize(float size) {
        return (int) AutoSizeUtil.scaleSizeFloat(size);
    }

    /** Sets the view's width and height from design units; 0 leaves that side as it is. */
    public static void setViewSize(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (width > 0) {
            params.width = getSize(width);
        }
        if (height > 0) {
            params.height = getSize(height);
        }
        view.setLayoutParams(params);
    }
}
