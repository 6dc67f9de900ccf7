package com.ralbetec.jalnoren.eshop.bean

/**
 * A store's product info (the JSON that ShopCallback.getComProductInfo answers with per sku).
 */
class EshopComInfoBean(
    var name: String? = null,
    /** The price as the store shows it, e.g. "$4.99". */
    var price: String = "",
    var originPrice: String? = null,
    /** The price in millionths of the currency's unit. */
    var priceAmountMicros: Long = 0,
    var priceTag: String = ""
)
