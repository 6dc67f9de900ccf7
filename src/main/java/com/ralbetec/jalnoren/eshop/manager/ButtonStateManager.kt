package com.ralbetec.jalnoren.eshop.manager

import com.ralbetec.jalnoren.base.AppContext
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.bean.EshopStateUiBean

/**
 * The goods card button's look in each state (see GoodsActionHandler): limited-time free (green,
 * "Free"), VIP or in-app purchase (blue, "Open"), free unlock (purple, "Try free"); buy and every
 * other state show the price on orange.
 */
object ButtonStateManager {

    fun getStateUi(state: Int): EshopStateUiBean = when (state) {
        1 -> stateUi(R.string.eshop_button_free, "#1B5E20", R.drawable.eshop_state_free_short, R.drawable.eshop_state_free_long)
        2, 3 -> stateUi(R.string.eshop_button_open, "#0D47A1", R.drawable.eshop_state_open_short, R.drawable.eshop_state_open_long)
        6 -> stateUi(R.string.eshop_button_try, "#4A148C", R.drawable.eshop_state_try_short, R.drawable.eshop_state_try_long)
        else -> stateUi(0, "#E65100", R.drawable.eshop_state_buy_short, R.drawable.eshop_state_buy_long)
    }

    private fun stateUi(text: Int, stroke: String, shortBtn: Int, longBtn: Int) = EshopStateUiBean(
        btnText = if (text == 0) null else AppContext.get().getString(text),
        homeTextStroke = stroke,
        defaultHomeBtn = shortBtn,
        defaultHomeLongBtn = longBtn
    )
}
