package com.ralbetec.jalnoren.eshop.analyse

import com.jalnoren.aiolos.Aiolos
import com.ralbetec.jalnoren.base.proxy.JsonUtil

/** The shop's events in the analytics SDK. */
object EshopAioManager {

    /** A shop image loaded from the network or failed; [info] names the URL and the result. */
    fun recordImageLoad(success: Boolean, info: String) {
        Aiolos.getInstance().recordEventWithValue(
            "eshop_image_load", if (success) "success" else "fail", JsonUtil.toJson(mapOf("info" to info))
        )
    }

    /** A home page image missed the cache and is requested from the network. */
    fun recordHomeImageRequest() {
        Aiolos.getInstance().recordEvent("eshop_home_image_request")
    }

    /** A home page goods card was seen; [aioInfo] holds the card's attributes (JSON). */
    fun recordHomePageExpo(aioInfo: String?) {
        Aiolos.getInstance().recordEventWithValue("eshop_home_page_expo", "", aioInfo.orEmpty())
    }
}
