package com.jalnoren.util

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    /** Runs [runnable] on the main thread after [delayMillis]. */
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }
}
