/*
 * Shows a string resource as a short toast through the app's context.
 */
package com.ralbetec.jalnoren.utils

import android.widget.Toast
import com.ralbetec.jalnoren.base.AppContext

object ToastUtil {
    @JvmStatic
    fun showToastShort(resId: Int) {
        Toast.makeText(AppContext.get(), resId, Toast.LENGTH_SHORT).show()
    }
}
