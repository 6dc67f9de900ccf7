package com.ralbetec.jalnoren.eshop.page.shop.adapter

import android.view.View
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData

/**
 * What the shop page does for its goods cards: it decides a card's button state and acts on its
 * clicks. States: 1 limited-time free, 2 VIP purchase, 3 in-app purchase, 4 buy, 6 free unlock;
 * any other state draws a grey button.
 */
interface GoodsActionHandler {
    fun resolveState(version: String, isLimitFree: Boolean, payData: EshopPayDataBean?): Int

    fun onButtonClick(
        state: Int,
        payData: EshopPayDataBean?,
        moduleId: String,
        data: GoodsData,
        placement: String,
        source: String
    )

    fun onShareClick(state: Int, shareId: String, data: GoodsData, shareIcon: View)
}
