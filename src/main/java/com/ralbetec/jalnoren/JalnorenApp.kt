package com.ralbetec.jalnoren

import android.app.Application
import android.content.pm.PackageManager
import com.jalnoren.aiolos.Aiolos
import com.jalnoren.aiolos.AiolosConfig
import com.ralbetec.jalnoren.base.AppContext
import com.ralbetec.jalnoren.ds.DebugSystemImpl

/**
 * The app's start: sets the app context, starts the analytics SDK with the app's settings (the
 * manifest's meta-data) and lets sessions, page tracking and the debug entrance follow the
 * activities.
 */
class JalnorenApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.set(this)
        val settings = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        AiolosConfig.baseUrl = settings.getString("aiolos.base_url")
        Aiolos.getInstance().init(
            this,
            settings.getString("aiolos.app_key"),
            settings.getString("aiolos.channel"),
            settings.getString("aiolos.key")
        )
        registerActivityLifecycleCallbacks(
            DebugSystemImpl.conversionActivityLifecycleCallback(Aiolos.getInstance().activityLifecycleCallbacks)
        )
    }
}
