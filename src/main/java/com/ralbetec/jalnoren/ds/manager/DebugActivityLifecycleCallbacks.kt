/*
 * Forwards each activity lifecycle event to an optional wrapped callback and, after each resume,
 * attaches one shared EntranceLayout over that activity's content. The same view moves between
 * activities: it is detached from its previous parent first, and it is dropped when that step
 * fails.
 */
package com.ralbetec.jalnoren.ds.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import com.ralbetec.jalnoren.ds.ui.widget.EntranceLayout

/**
 * 设置Activity生命周期回调，用于添加调试入口
 */
class DebugActivityLifecycleCallbacks(var callback: Application.ActivityLifecycleCallbacks?) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Null until the first resume, or after a failure; the next resume then builds a new one.
     */
    var layout: EntranceLayout? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callback?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        callback?.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        callback?.onActivityResumed(activity)
        // Runs after the wrapped callback, so that callback's resume work comes first.
        addEntranceLayout(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        callback?.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        callback?.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        callback?.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        callback?.onActivityDestroyed(activity)
    }


    /**
     * 添加调试面板入口
     */
    private fun addEntranceLayout(activity: Activity) {
        try {
            // Activities in the debug system's own package get no entrance.
            if (activity.javaClass.name.startsWith("com.ralbetec.jalnoren.ds")) {
                return
            }
            // A view can have only one parent, so without this step addContentView would throw.
            removeEntranceLayout()
            if (layout == null) {
                layout = EntranceLayout(activity)
            }
            // The entrance covers the whole content area.
            activity.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } catch (e: Exception) {
            e.printStackTrace()
            layout = null
        }
    }

    /**
     * 移除调试入口
     */
    private fun removeEntranceLayout() {
        val layout = this.layout
        if (layout != null) {
            try {
                (layout.parent as ViewGroup).removeView(layout)
            } catch (e: Exception) {
                e.printStackTrace()
                // A view with no parent also fails the cast and is discarded here.
                this.layout = null
            }
        }
    }
}
