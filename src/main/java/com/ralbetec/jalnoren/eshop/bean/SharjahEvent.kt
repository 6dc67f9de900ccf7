package com.ralbetec.jalnoren.eshop.bean

/**
 * An event of the shop's own analytics (named Sharjah): its name and attributes.
 */
class SharjahEvent(val name: String, val params: Map<String, String?>) {

    companion object CREATE {
        /** A goods card was shown on the home page. */
        fun showV2(
            productPlace: String?,
            productId: String,
            productName: String,
            style: String?,
            placement: String,
            source: String
        ) = SharjahEvent(
            "show_v2", linkedMapOf(
                "productPlace" to productPlace,
                "productId" to productId,
                "productName" to productName,
                "style" to style,
                "placement" to placement,
                "source" to source
            )
        )
    }
}
