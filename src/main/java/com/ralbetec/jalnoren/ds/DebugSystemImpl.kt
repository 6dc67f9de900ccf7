/*
 * Registers debug widgets, pages and controllers by appending them to the shared collections in
 * DebugSystemConfig. It also wraps an activity lifecycle callback so that a debug entrance is
 * added to each resumed activity when BBHelper.isDebug() is true.
 */
package com.ralbetec.jalnoren.ds

import android.app.Application
import com.ralbetec.jalnoren.base.BBHelper
import com.ralbetec.jalnoren.ds.base.base.BaseController
import com.ralbetec.jalnoren.ds.base.base.BasePage
import com.ralbetec.jalnoren.ds.base.base.BaseWidget
import com.ralbetec.jalnoren.ds.base.base.IDebugSystem
import com.ralbetec.jalnoren.ds.manager.DebugActivityLifecycleCallbacks

object DebugSystemImpl : IDebugSystem {
    override fun addWidget(widget: BaseWidget) {
        DebugSystemConfig.widgets.add(widget)
    }


    override fun addPage(page: BasePage) {
        DebugSystemConfig.pages.add(page)
    }


    override fun addController(controller: BaseController) {
        DebugSystemConfig.controllers.add(controller)
    }


    override fun conversionActivityLifecycleCallback(callback: Application.ActivityLifecycleCallbacks): Application.ActivityLifecycleCallbacks {
        // When not in debug, the caller's callback is returned unchanged, so no entrance appears.
        return if (BBHelper.isDebug()) DebugActivityLifecycleCallbacks(callback) else callback
    }

}
