package com.ralbetec.jalnoren.eshop.utils

import com.ralbetec.jalnoren.base.AppContext
import com.ralbetec.jalnoren.eshop.R
import java.util.concurrent.TimeUnit

object TimeUtil {

    /** "N days left" until [endDate] (ms since the epoch), a part day counting as one; "" without an end. */
    @JvmStatic
    fun getRemainingDays(endDate: Long?): String {
        endDate ?: return ""
        val day = TimeUnit.DAYS.toMillis(1)
        val days = ((endDate - System.currentTimeMillis()).coerceAtLeast(0) + day - 1) / day
        return AppContext.get().getString(R.string.eshop_remaining_days, days.toInt())
    }
}
