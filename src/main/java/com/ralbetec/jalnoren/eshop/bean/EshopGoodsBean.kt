package com.ralbetec.jalnoren.eshop.bean

/** A goods entry of a module, or one that a combination's buyer already has. */
class EshopGoodsBean(
    var goodsID: Long = 0,
    var goodsName: String? = null,
    /** 0: a single goods; otherwise a combination of goods. */
    var goodsType: Int = 0
)
