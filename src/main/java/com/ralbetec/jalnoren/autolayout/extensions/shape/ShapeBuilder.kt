package com.ralbetec.jalnoren.autolayout.extensions.shape

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.superdo.magina.autolayout.util.AutoSizeUtil

/**
 * Builds a rounded, solid-filled background. Radii are in design units, scaled like other sizes.
 */
class ShapeBuilder private constructor() {

    private val drawable = GradientDrawable()

    companion object {
        @JvmStatic
        fun newBuilder() = ShapeBuilder()
    }

    /**
     * Corner radii, clockwise from the top-left corner.
     */
    fun radius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) = apply {
        drawable.cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            .map { AutoSizeUtil.scaleSizeFloat(it) }.toFloatArray()
    }

    fun solid(color: Int) = apply {
        drawable.setColor(color)
    }

    fun into(view: View) {
        view.background = drawable
    }
}
