package com.ralbetec.jalnoren.eshop.freetry.interfaces

import com.ralbetec.jalnoren.eshop.bean.EshopStateUiBean

/**
 * A goods' free try: how it is unlocked ([status] 1 direct try, 2 rewarded ad, 3 item try; -1 none
 * offered), the button drawn for it and whether a try is left.
 */
interface FreeTryInfo {
    val status: Int

    fun getData(): EshopStateUiBean

    fun isAvailable(): Boolean
}
