package com.ralbetec.jalnoren.eshop.page.shop.bean

import androidx.annotation.DrawableRes
import com.ralbetec.jalnoren.eshop.R
import java.math.BigDecimal

/**
 * One goods entry of the shop page, as the shop's data path builds it. Prices are kept as text; the
 * price tag (currency sign or unit) is put before them when shown.
 */
class GoodsData(
    var goodsId: String = "",
    var goodsName: String = "",
    var goodsImage: String = "",
    var moduleId: String? = null,
    var version: String? = null,
    var inAppProductID: String? = null,
    /** 0: a single goods; otherwise a combination of goods. */
    var goodsType: Int = 0,
    var price: String? = null,
    var originPrice: String? = null,
    var isShowOriginPrice: Boolean = false,
    /** A card two columns wide, whose button may widen to fit both prices. */
    var isBroad: Boolean = false,
    var tag: Tag? = null,
    var productPlace: String? = null,
    var style: String? = null,
    /** Attributes (JSON) of the card's analytics events. */
    var aioInfo: String? = null
) {
    /** The tags drawn over a card's corner, each with its icon in the domestic and the international app. */
    enum class Tag(@DrawableRes val iconInland: Int, @DrawableRes val iconOverseas: Int) {
        LIMITED_TIME_FREE(R.drawable.eshop_tag_limited_free_inland, R.drawable.eshop_tag_limited_free_overseas),
        FREE_TRY(R.drawable.eshop_tag_free_try_inland, R.drawable.eshop_tag_free_try_overseas)
    }

    private var priceTag = ""

    /** The price with its tag, e.g. "¥6"; a price that already holds the tag is left as it is. */
    val goodsPrice: String
        get() = withTag(price)

    val goodsOriginPrice: String
        get() = withTag(originPrice)

    fun priceTag(tag: String?) {
        priceTag = tag.orEmpty()
    }

    /** The tag of a store's price text: what is left without digits, separators and spaces ("HK$38.00" gives "HK$"). */
    fun parsePriceTag(price: String): String = price.replace(Regex("[\\d.,\\s\\u00A0]"), "")

    /** Sets the origin price from the store's amount in millionths, e.g. 4990000 gives "4.99". */
    fun setFormatOriginPrice(priceAmountMicros: Long) {
        originPrice = BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString()
    }

    private fun withTag(value: String?): String =
        if (value.isNullOrEmpty() || value.contains(priceTag)) value.orEmpty() else priceTag + value
}
