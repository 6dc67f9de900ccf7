package com.ralbetec.jalnoren.base

import android.content.Context

/**
 * The application's context, set once by the Application at start.
 */
object AppContext {
    private lateinit var context: Context

    @JvmStatic
    fun set(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun get(): Context = context
}
