package com.jalnoren.util

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.superdo.magina.autolayout.util.AutoLayoutUtil
import com.superdo.magina.autolayout.util.LayoutUtil

/** Sizes, margins, paddings and text sizes in design units (setSizeDp: in dp). */
object ViewLayoutUtil {

    fun setMargins(view: View, left: Float, top: Float, right: Float, bottom: Float) {
        AutoLayoutUtil.setMargin(view, left, top, right, bottom)
    }

    fun setPadding(view: View, left: Float, top: Float, right: Float, bottom: Float) {
        view.setPadding(LayoutUtil.getSize(left), LayoutUtil.getSize(top), LayoutUtil.getSize(right), LayoutUtil.getSize(bottom))
    }

    fun setTextSize(view: TextView, size: Int) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.getTextSize(size))
    }

    fun setSize(view: View, width: Float, height: Float) {
        LayoutUtil.setViewSize(view, width, height)
    }

    fun setSizeAndMargins(view: View, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float) {
        setSize(view, width, height)
        setMargins(view, left, top, right, bottom)
    }

    fun setSizeDp(view: View, width: Float, height: Float) {
        val density = view.resources.displayMetrics.density
        view.layoutParams = view.layoutParams.apply {
            this.width = (width * density).toInt()
            this.height = (height * density).toInt()
        }
    }
}
