package com.ralbetec.jalnoren.eshop

/**
 * What the shop asks of its host app: the store's product info and memory hints. The host sets it
 * as [ShopManager.callback].
 */
interface ShopCallback {
    /** True when the host wants animations and large images kept to a minimum. */
    fun needLimitMemoryUsage(): Boolean

    /** True when prices and names are to be read again from the store. */
    fun reloadPayInfo(): Boolean

    /** Answers with the store's product info (JSON text) of each of the skus it knows. */
    fun getComProductInfo(skuList: List<String>, callback: (Map<String, String>) -> Unit)
}
