/*
 * Tests the debug system's two entry points. DefaultDebugSystem accepts widgets, pages and
 * controllers without storing them and hands a lifecycle callback back unchanged. DebugSystemImpl
 * appends them to DebugSystemConfig and wraps callbacks. The wrapped callbacks registered at app
 * start move a single EntranceLayout into the content view of whichever activity resumes, except
 * activities whose class lies in the ds package. A recording callback checks that the wrapper
 * still forwards events, and clearing the debuggable flag checks that no wrapper is made.
 */
package com.ralbetec.jalnoren.ds

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.ViewGroup
import com.ralbetec.jalnoren.ds.base.base.BaseController
import com.ralbetec.jalnoren.ds.base.base.BasePage
import com.ralbetec.jalnoren.ds.base.base.BaseWidget
import com.ralbetec.jalnoren.ds.base.base.DefaultDebugSystem
import com.ralbetec.jalnoren.ds.ui.widget.EntranceLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DebugSystemTest {

    /**
     * Nested in this test class, so its class name is in the ds package, which the entrance skips.
     */
    class DsScreenActivity : Activity()

    private val app = RuntimeEnvironment.getApplication()
    private val resumed = mutableListOf<Activity>()
    private val callback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) { resumed += a }
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    /**
     * Only the direct children of the content view are searched, where the entrance is expected to
     * sit.
     */
    private fun entrances(activity: Activity): List<EntranceLayout> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<EntranceLayout>()
    }

    @Test
    fun registrationsAreKeptByTheImplAndDroppedByTheDefault() {
        val widget = object : BaseWidget() {}
        val page = object : BasePage() {}
        val controller = object : BaseController() {}
        DefaultDebugSystem.addWidget(widget)
        DefaultDebugSystem.addPage(page)
        DefaultDebugSystem.addController(controller)
        // The default implementation must leave the shared lists untouched.
        assertTrue(widget !in DebugSystemConfig.widgets && page !in DebugSystemConfig.pages)
        assertTrue(controller !in DebugSystemConfig.controllers)
        assertSame(callback, DefaultDebugSystem.conversionActivityLifecycleCallback(callback))

        DebugSystemImpl.addWidget(widget)
        DebugSystemImpl.addPage(page)
        DebugSystemImpl.addController(controller)
        // Each registration is appended, so the newest one is last in its list.
        assertSame(widget, DebugSystemConfig.widgets.last())
        assertSame(page, DebugSystemConfig.pages.last())
        assertSame(controller, DebugSystemConfig.controllers.last())
    }

    @Test
    fun entranceFollowsTheResumedActivityOutsideTheDsPackage() {
        // the app registers its callbacks through DebugSystemImpl at start
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Exactly one entrance is expected after the first activity resumes.
        val entrance = entrances(first).single()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The second resume moves the same entrance instance, leaving none in the first activity.
        assertEquals(emptyList<EntranceLayout>(), entrances(first))
        assertSame(entrance, entrances(second).single())
        val ds = Robolectric.buildActivity(DsScreenActivity::class.java).setup().get()
        assertEquals(emptyList<EntranceLayout>(), entrances(ds))
        // the wrapper still hands each event on to the callback it wraps
        DebugSystemImpl.conversionActivityLifecycleCallback(callback).onActivityResumed(second)
        assertEquals(listOf<Activity>(second), resumed)
    }

    @Test
    fun releaseBuildGetsTheCallbackItself() {
        // Clears only the FLAG_DEBUGGABLE bit, the same as a release build, and keeps the other
        // flags.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertSame(callback, DebugSystemImpl.conversionActivityLifecycleCallback(callback))
    }
}
