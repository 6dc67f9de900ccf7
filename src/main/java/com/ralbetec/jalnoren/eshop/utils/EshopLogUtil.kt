package com.ralbetec.jalnoren.eshop.utils

import android.util.Log

/** The shop's log: a tag and the message's parts, joined by spaces. */
object EshopLogUtil {

    @JvmStatic
    fun d(tag: String, vararg msg: Any?) {
        Log.d(tag, msg.joinToString(" "))
    }

    @JvmStatic
    fun e(tag: String, vararg msg: Any?) {
        Log.e(tag, msg.joinToString(" "))
    }
}
