package com.ralbetec.jalnoren.eshop.analyse

import com.jalnoren.aiolos.Aiolos
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.eshop.bean.SharjahEvent

/** Records the shop's own (Sharjah) events through the analytics SDK: the event's name and its attributes as JSON. */
class SharjahEventManager private constructor() {

    fun recordHomePageShow(event: SharjahEvent) {
        record(event.name, event.params)
    }

    /** A combination's goods that the user already has, shown with it. */
    fun recordPurchasedShow(params: Map<String, String?>) {
        record("purchased_show", params)
    }

    private fun record(name: String, params: Map<String, String?>) {
        Aiolos.getInstance().recordEventWithValue("sharjah", name, JsonUtil.toJson(params))
    }

    companion object {
        private val INSTANCE = SharjahEventManager()

        @JvmStatic
        fun get() = INSTANCE
    }
}
