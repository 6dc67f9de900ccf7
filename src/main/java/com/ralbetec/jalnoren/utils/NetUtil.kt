package com.ralbetec.jalnoren.utils

import com.jalnoren.aiolos.util.NetworkUtil
import com.ralbetec.jalnoren.base.AppContext

object NetUtil {
    /** True when the device has a connected network. */
    @JvmStatic
    fun isNetActive(): Boolean = NetworkUtil.isNetworkAvailable(AppContext.get())
}
