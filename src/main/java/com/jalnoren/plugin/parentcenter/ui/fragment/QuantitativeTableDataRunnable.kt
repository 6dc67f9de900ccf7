package com.jalnoren.plugin.parentcenter.ui.fragment

import android.view.View
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.QuantitativeTableBean

/**
 * Draws the five entries: each bar reaches as far through the three phase columns (lin_left_view,
 * right of its left padding) as the entry's progress.
 */
class QuantitativeTableDataRunnable(private val holderFrame: View, private val list: List<QuantitativeTableBean>) :
    Runnable {
    override fun run() {
        val phases = holderFrame.findViewById<View>(R.id.lin_left_view)
        val full = phases.width - phases.paddingLeft
        QUANTITATIVE_TABLE_BARS.forEachIndexed { i, id ->
            setBarWidth(holderFrame.findViewById(id), (full * list[i].progress.coerceIn(0f, 3f) / 3).toInt())
        }
    }
}
