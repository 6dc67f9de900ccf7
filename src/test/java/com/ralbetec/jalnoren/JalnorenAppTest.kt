/*
 * Checks what the application's start sets up under Robolectric: JalnorenApp is the application,
 * AppContext holds it, and AiolosConfig carries the manifest's base URL and app key. Building one
 * activity then shows that the lifecycle callbacks registered at start reach both the page
 * tracker, whose last record names that activity's class, and the debug system, which adds an
 * EntranceLayout to the activity's content view.
 */
package com.ralbetec.jalnoren

import android.app.Activity
import android.view.ViewGroup
import com.jalnoren.aiolos.AiolosConfig
import com.jalnoren.aiolos.cache.PageTracker
import com.ralbetec.jalnoren.base.AppContext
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
class JalnorenAppTest {

    @Test
    fun startSetsTheContextStartsAnalyticsAndFollowsTheActivities() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric builds the manifest's application class, so its start has already run when
        // the test body begins.
        assertTrue(app is JalnorenApp)
        assertSame(app, AppContext.get())
        // the manifest's settings
        assertEquals("http://127.0.0.1:18080", AiolosConfig.baseUrl)
        assertEquals("app-jalnoren-local", AiolosConfig.appKey)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the analytics callbacks, registered through the debug system, record the screen ...
        assertEquals(activity.javaClass.name, PageTracker.getInstance().records.last().screenName)
        // ... and the debug entrance lies over it
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertTrue((0 until content.childCount).any { content.getChildAt(it) is EntranceLayout })
    }
}
