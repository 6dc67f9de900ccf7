package com.jalnoren.plugin.parentcenter.widget.rectview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/** A text view with a line down its left edge (the border between two phases of the table). */
class LeftLineTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val paint = Paint().apply {
        color = currentTextColor
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawLine(0f, 0f, 0f, height.toFloat(), paint)
    }
}
