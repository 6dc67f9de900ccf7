package com.jalnoren.plugin.parentcenter.ui.fragment

import android.app.Fragment
import android.view.View
import com.jalnoren.usercenter.UserCenter

/** The mask's login button: asks the user centre to sign in. */
class LoginMaskClickListener(holderFrame: View, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        UserCenter.login(fragment.activity)
    }
}
