/*
 * Stand-in for the unpublished layout library com.superdo.magina.autolayout (outside code): only
 * the members this project calls. Sizes are given in design units and scaled to the screen's width.
 */
package com.superdo.magina.autolayout;

import android.content.res.Resources;

public final class AutoLayout {

    /** Width of the design that sizes are given in, in design units. */
    public static final float DESIGN_WIDTH = 1920f;

    private AutoLayout() {
    }

    /** Pixels of one design unit on this screen. */
    public static float getUnitSize() {
        return Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
