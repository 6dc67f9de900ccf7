/*
 * Three process-wide lists, one for each kind of debug-system registration. They keep insertion
 * order and duplicates, and nothing here guards them against use from several threads.
 */
package com.ralbetec.jalnoren.ds

import com.ralbetec.jalnoren.ds.base.base.BaseController
import com.ralbetec.jalnoren.ds.base.base.BasePage
import com.ralbetec.jalnoren.ds.base.base.BaseWidget

/**
 * The debug system's registrations, filled by DebugSystemImpl.
 */
object DebugSystemConfig {
    val widgets = mutableListOf<BaseWidget>()
    val pages = mutableListOf<BasePage>()
    val controllers = mutableListOf<BaseController>()
}
