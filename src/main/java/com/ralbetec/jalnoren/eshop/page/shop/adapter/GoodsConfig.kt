package com.ralbetec.jalnoren.eshop.page.shop.adapter

/** The size of the shop page's goods cards, in pixels. */
class GoodsConfig(private val itemWidth: Int, private val itemHeight: Int) {
    fun getItemWidth(): Int = itemWidth

    fun getItemHeight(): Int = itemHeight
}
