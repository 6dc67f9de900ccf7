package com.ralbetec.jalnoren.eshop.page.shop.bean

/**
 * A refresh event of the shop page (RxBus tag "HOME_REFRESH_ACTION"): what to refresh ([key], e.g.
 * "KEY_REFRESH_ITEM") and for which goods id, or "TAG_REFRESH_ALL_ITEM" for every card.
 */
data class Action(val key: String, val goodsId: String)
