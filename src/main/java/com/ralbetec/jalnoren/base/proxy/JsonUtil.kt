/*
 * Turns values into JSON text and back through one Gson instance with default settings, shared by
 * every call.
 */
package com.ralbetec.jalnoren.base.proxy

import com.google.gson.Gson

/** JSON through Gson. */
object JsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
