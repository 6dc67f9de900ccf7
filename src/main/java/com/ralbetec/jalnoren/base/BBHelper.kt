package com.ralbetec.jalnoren.base

import android.content.pm.ApplicationInfo

object BBHelper {

    /**
     * Whether the app is a debuggable build.
     */
    @JvmStatic
    fun isDebug(): Boolean = AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
