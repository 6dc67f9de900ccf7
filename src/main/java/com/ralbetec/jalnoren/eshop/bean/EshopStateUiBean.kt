package com.ralbetec.jalnoren.eshop.bean

import androidx.annotation.DrawableRes

/**
 * How a goods card's button is drawn in one state: its text (the price when empty), the text's
 * stroke colour, and its images (URLs, else the default drawables), short and long.
 */
class EshopStateUiBean(
    var btnText: String? = null,
    var homeTextStroke: String = "#000000",
    var homeBtnImg: String? = null,
    var homeLongImg: String? = null,
    @DrawableRes var defaultHomeBtn: Int = 0,
    @DrawableRes var defaultHomeLongBtn: Int = 0
)
