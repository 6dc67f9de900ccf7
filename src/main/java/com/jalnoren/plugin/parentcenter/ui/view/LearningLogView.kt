package com.jalnoren.plugin.parentcenter.ui.view

import com.jalnoren.plugin.parentcenter.bean.LogBean
import com.jalnoren.plugin.parentcenter.bean.QuantitativeTableBean

/** The learning-log screen as its presenter sees it. */
interface LearningLogView {
    fun initLogData(list: List<LogBean>?)

    fun initQuantitativeTableData(list: List<QuantitativeTableBean>?)

    fun showAndHideWeekReport(isShow: Boolean, showAnimation: Boolean)

    fun showLearningLogHelpDialog()
}
