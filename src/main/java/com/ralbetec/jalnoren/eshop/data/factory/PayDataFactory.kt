package com.ralbetec.jalnoren.eshop.data.factory

import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the shop's pay data by goods id, as the shop's data path puts it with [putPayData], and
 * makes its readers.
 */
class PayDataFactory private constructor() {

    /** Reads the pay data of one goods id; null when none was put. */
    fun interface PayData {
        fun getPayData(goodsId: String?): EshopPayDataBean?
    }

    private val payData = ConcurrentHashMap<String, EshopPayDataBean>()

    fun putPayData(goodsId: String, bean: EshopPayDataBean) {
        payData[goodsId] = bean
    }

    fun create(): PayData = PayData { goodsId -> goodsId?.let { payData[it] } }

    companion object {
        private val INSTANCE = PayDataFactory()

        @JvmStatic
        fun get() = INSTANCE
    }
}
