package com.ralbetec.jalnoren.eshop.bean

/**
 * The shop's pay data of one goods: its prices, store ids, and the modules and goods it unlocks.
 */
class EshopPayDataBean(
    var goodId: String? = null,
    var rxGoodsId: String? = null,
    var goodsName: String? = null,
    var sku: String? = null,
    var price: String? = null,
    var originPrice: String? = null,
    var currencyCode: String? = null,
    var isLimitFree: Boolean = false,
    var freeConfig: FreeConfig? = null,
    /** 1: a goods that unlocks the goods of its modules. */
    var originGoodsType: Int = 0,
    var moduleIdList: List<String>? = null,
    var purchasedDataList: List<EshopGoodsBean>? = null
) {
    /** The limited-time free offer; [endDate] in milliseconds since the epoch. */
    class FreeConfig(var endDate: Long? = null)
}
