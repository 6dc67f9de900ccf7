package com.jalnoren.plugin.parentcenter.ui.fragment

import android.app.Fragment
import android.view.View
import com.jalnoren.usercenter.UserCenter

/** The mask's "+" (age not set): asks the user centre to set the baby's age. */
class AgeMaskClickListener(holderFrame: View, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        UserCenter.setBabyAge(fragment.activity)
    }
}
