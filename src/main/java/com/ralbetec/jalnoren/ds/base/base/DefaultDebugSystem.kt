/*
 * A no-op IDebugSystem: it ignores every registration and returns the lifecycle callback as given,
 * so it never adds a debug entrance.
 */
package com.ralbetec.jalnoren.ds.base.base

import android.app.Application

object DefaultDebugSystem : IDebugSystem {
    override fun addWidget(widget: BaseWidget) {
    }

    override fun addPage(page: BasePage) {
    }

    override fun addController(controller: BaseController) {
    }

    override fun conversionActivityLifecycleCallback(
        callback: Application.ActivityLifecycleCallbacks
    ) = callback
}
