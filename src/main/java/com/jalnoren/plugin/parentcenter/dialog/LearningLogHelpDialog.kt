package com.jalnoren.plugin.parentcenter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.jalnoren.plugin.parentcenter.R

/** Explains the learning log and its quantitative table. */
class LearningLogHelpDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.pc_help_title)
        setContentView(R.layout.learning_log_help_dialog)
    }
}
