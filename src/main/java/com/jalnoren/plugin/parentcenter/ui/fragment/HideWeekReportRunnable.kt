package com.jalnoren.plugin.parentcenter.ui.fragment

import android.view.View
import com.jalnoren.plugin.parentcenter.R

/** Hides the week report entry again. */
class HideWeekReportRunnable(private val holderFrame: View) : Runnable {
    override fun run() {
        holderFrame.findViewById<View>(R.id.rel_week_lr).visibility = View.GONE
    }
}
