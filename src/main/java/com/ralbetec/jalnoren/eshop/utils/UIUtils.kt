package com.ralbetec.jalnoren.eshop.utils

import android.content.Context
import android.content.res.Configuration

object UIUtils {
    /** A large or bigger screen counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
