package com.ralbetec.jalnoren.eshop

/**
 * The shop's settings and its host's callback.
 */
object ShopManager {
    @JvmStatic
    var callback: ShopCallback? = null

    /** The app's region setting: true in the international app. */
    @JvmStatic
    var internationalApp = false

    @JvmStatic
    fun isInternationalApp(): Boolean = internationalApp
}
