package com.ralbetec.jalnoren.ds.ui.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.ralbetec.jalnoren.R

/**
 * Full-size layer laid over an activity's content that shows the debug entrance, a small labelled
 * button in the bottom-right corner. Touches outside the button reach the content below.
 */
class EntranceLayout(activity: Activity) : FrameLayout(activity) {

    init {
        val density = resources.displayMetrics.density
        val padding = (6 * density).toInt()
        addView(TextView(activity).apply {
            setText(R.string.ds_entrance)
            setTextColor(Color.WHITE)
            setBackgroundResource(R.color.ds_entrance_background)
            setPadding(padding, padding, padding, padding)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            setMargins(padding, padding, padding, padding)
        })
    }
}
