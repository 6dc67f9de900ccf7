/* Stand-in for the unpublished layout library (see AutoLayout): margins in design units. */
package com.superdo.magina.autolayout.util;

import android.view.View;
import android.view.ViewGroup;

public final class AutoLayoutUtil {

    private AutoLayoutUtil() {
    }

    public static void setMargin(View view, float left, float top, float right, float bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(LayoutUtil.getSize(left),
                    LayoutUtil.getSize(top), LayoutUtil.getSize(right), LayoutUtil.getSize(bottom));
            view.setLayoutParams(params);
        }
    }
}
