package com.ralbetec.jalnoren.eshop.freetry

import com.ralbetec.jalnoren.eshop.bean.EshopStateUiBean
import com.ralbetec.jalnoren.eshop.freetry.interfaces.FreeTryInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the free tries of the goods by goods id, as the shop's data path puts them with [putFreeTry].
 */
class FreeTryManager private constructor() {

    /** A free try as the shop's data gives it. */
    class FreeTry(
        override val status: Int,
        private val stateUi: EshopStateUiBean,
        private val available: Boolean
    ) : FreeTryInfo {
        override fun getData() = stateUi

        override fun isAvailable() = available
    }

    private val freeTries = ConcurrentHashMap<String, FreeTryInfo>()

    fun putFreeTry(goodId: String, freeTry: FreeTryInfo) {
        freeTries[goodId] = freeTry
    }

    fun findFreeTry(goodId: String?): FreeTryInfo? = goodId?.let { freeTries[it] }

    companion object {
        private val INSTANCE = FreeTryManager()

        @JvmStatic
        fun get() = INSTANCE
    }
}
