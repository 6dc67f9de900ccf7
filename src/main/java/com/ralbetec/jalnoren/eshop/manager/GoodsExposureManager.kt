package com.ralbetec.jalnoren.eshop.manager

import com.ralbetec.jalnoren.eshop.bean.EshopGoodsBean
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the goods of each module of the shop page, as the shop's data path puts them with
 * [putModuleGoods], and tells which goods count for exposure.
 */
class GoodsExposureManager private constructor() {

    private val moduleGoods = ConcurrentHashMap<String, List<EshopGoodsBean>>()

    fun putModuleGoods(moduleId: String, goods: List<EshopGoodsBean>) {
        moduleGoods[moduleId] = goods
    }

    /** The module's single goods. */
    fun getProductsByModuleId(moduleId: String): List<EshopGoodsBean> =
        getDetailByModuleId(moduleId).filter { it.goodsType == 0 }

    /** All goods of the module, single goods and combinations. */
    fun getDetailByModuleId(moduleId: String): List<EshopGoodsBean> = moduleGoods[moduleId].orEmpty()

    companion object {
        @JvmField
        val INSTANCE = GoodsExposureManager()

        /** The listed goods of that id; null for a goods id that no module of the page lists. */
        @JvmStatic
        fun checkExposure(goodsId: String): EshopGoodsBean? = INSTANCE.moduleGoods.values.firstNotNullOfOrNull { goods ->
            goods.firstOrNull { it.goodsID.toString() == goodsId }
        }
    }
}
