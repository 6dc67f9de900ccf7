package com.jalnoren.plugin.parentcenter.ui.fragment

import android.view.View
import com.jalnoren.plugin.parentcenter.dialog.LearningLogHelpDialog

/** The help button: opens the learning log's help. */
class ImageHelpClickListener(private val holderFrame: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        LearningLogHelpDialog(holderFrame.context).show()
    }
}
