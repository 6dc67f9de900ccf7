package com.ralbetec.jalnoren.eshop

import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.utils.RxBus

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

    /** Asks the goods card of [goodsId] to refresh its state, price and module. */
    @JvmStatic
    fun refreshData(goodsId: String) {
        RxBus.get().post("HOME_REFRESH_ACTION", Action("KEY_REFRESH_ITEM", goodsId))
    }
}
