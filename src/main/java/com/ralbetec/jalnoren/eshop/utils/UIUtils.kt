package com.ralbetec.jalnoren.eshop.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.superdo.magina.autolayout.AutoLayout

object UIUtils {
    /** A large or bigger screen counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun setViewWidth(view: View, width: Int) {
        val params = view.layoutParams ?: return
        params.width = width
        view.layoutParams = params
    }

    /** Width in pixels of [text] drawn at [textSize] pixels. */
    @JvmStatic
    fun calculateTextWidth(text: String, textSize: Float): Float = Paint().also { it.textSize = textSize }.measureText(text)

    /** The view shrinks a little while pressed; its clicks still go to its click listener. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun setButtonAni(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
            false
        }
    }

    /** Ends the press animation of [setButtonAni] and restores the view's size. */
    @JvmStatic
    fun setButtonAniClear(view: View) {
        view.setOnTouchListener(null)
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
    }

    /** Shows in [view] a soft dark shadow of the image's shape. */
    @JvmStatic
    fun setImageShadow(bitmap: Bitmap, view: ImageView) {
        val shadow = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            color = 0x66000000
            maskFilter = BlurMaskFilter(AutoLayout.getUnitSize() * 10, BlurMaskFilter.Blur.NORMAL)
        }
        Canvas(shadow).drawBitmap(bitmap.extractAlpha(), 0f, 0f, paint)
        view.setImageBitmap(shadow)
    }
}
