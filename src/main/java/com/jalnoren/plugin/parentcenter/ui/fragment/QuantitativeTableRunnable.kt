package com.jalnoren.plugin.parentcenter.ui.fragment

import android.view.View
import com.jalnoren.plugin.parentcenter.R

/** The table's bars, one per subject, in the order of the table's five entries. */
internal val QUANTITATIVE_TABLE_BARS = intArrayOf(
    R.id.qt_cognitive_science, R.id.qt_mathematical_thinking, R.id.qt_language_development,
    R.id.qt_art_training, R.id.qt_life_ability
)

/** Draws the empty table: every bar at zero. */
class QuantitativeTableRunnable(private val holderFrame: View) : Runnable {
    override fun run() {
        for (id in QUANTITATIVE_TABLE_BARS) {
            setBarWidth(holderFrame.findViewById(id), 0)
        }
    }
}

internal fun setBarWidth(bar: View, width: Int) {
    bar.layoutParams = bar.layoutParams.apply { this.width = width }
}
