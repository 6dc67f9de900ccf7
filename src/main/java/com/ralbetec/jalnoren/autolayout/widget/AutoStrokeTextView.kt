package com.ralbetec.jalnoren.autolayout.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.superdo.magina.autolayout.AutoLayout
import com.superdo.magina.autolayout.widget.AutoTextView

/**
 * Text drawn with a coloured stroke around its letters; sizes in design units.
 */
class AutoStrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AutoTextView(context, attrs) {

    var strokeColor = Color.TRANSPARENT
        private set

    fun setStrokeText(text: String?) {
        this.text = text
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    fun setTextUnitSize(size: Int) {
        setUnitTextSize(size.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null && strokeColor != Color.TRANSPARENT) {
            // The stroke is drawn first; TextView then fills the letters over it in the text colour.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = AutoLayout.getUnitSize() * 6
            paint.color = strokeColor
            canvas.save()
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
            textLayout.draw(canvas)
            canvas.restore()
            paint.style = Paint.Style.FILL
        }
        super.onDraw(canvas)
    }
}
