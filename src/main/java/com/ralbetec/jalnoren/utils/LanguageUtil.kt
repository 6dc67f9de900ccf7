package com.ralbetec.jalnoren.utils

import java.util.Locale

object LanguageUtil {

    /** The app's language code: "zht" for traditional Chinese, else the locale's language, e.g. "zh", "en". */
    @JvmStatic
    fun getLanguage(): String {
        val locale = Locale.getDefault()
        val traditional = locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")
        return if (locale.language == "zh" && traditional) "zht" else locale.language
    }
}
