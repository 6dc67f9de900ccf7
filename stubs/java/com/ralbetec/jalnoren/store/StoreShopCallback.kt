/*
 * Stand-in for the host app's store (its product catalogue and billing) behind ShopManager.callback.
 * It answers only with the product info it was given (sku -> the store's product JSON, see
 * EshopComInfoBean) and never reports anything paid; it asks for no memory limits.
 */
package com.ralbetec.jalnoren.store

import com.ralbetec.jalnoren.eshop.ShopCallback

class StoreShopCallback(private val products: Map<String, String> = emptyMap()) : ShopCallback {

    override fun needLimitMemoryUsage(): Boolean = false

    override fun reloadPayInfo(): Boolean = true

    override fun getComProductInfo(skuList: List<String>, callback: (Map<String, String>) -> Unit) {
        callback(products.filterKeys { it in skuList })
    }
}
