package com.ralbetec.jalnoren.utils

import android.content.Context
import android.net.ConnectivityManager
import com.ralbetec.jalnoren.base.AppContext

object NetUtil {
    /** True when the device has a connected network. */
    @JvmStatic
    fun isNetActive(): Boolean {
        val manager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
