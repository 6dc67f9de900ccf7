package com.ralbetec.jalnoren.utils

import android.os.Handler
import android.os.Looper

object HandlerUtil {

    /** Runs [block] now on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        val main = Looper.getMainLooper()
        if (Looper.myLooper() == main) block() else Handler(main).post(block)
    }
}
