package com.ralbetec.jalnoren

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnoren.aiolos.AiolosConfig
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.manager.UserInfoManager
import com.jalnoren.plugin.parentcenter.ui.fragment.LearningLogFragment
import com.jalnoren.util.RxEventBus
import com.ralbetec.jalnoren.ds.ui.widget.EntranceLayout
import com.ralbetec.jalnoren.eshop.page.record.TransactionRecordsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Runs the app in Robolectric (Android's host here), as start.sh starts it: the Application from
 * the manifest, the transaction records screen with the json file given in -Drecords.json, then
 * the learning log screen signed out and signed in as -Dparentcenter.user, where it clicks the
 * week-report entry; prints what each shows and what the analytics server received. Not a test:
 * surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun start() {
        println("== Application: ${RuntimeEnvironment.getApplication().javaClass.name}")

        val intent = Intent(RuntimeEnvironment.getApplication(), TransactionRecordsActivity::class.java)
            .putExtra("json", File(System.getProperty("records.json")).readText())
        val records = Robolectric.buildActivity(TransactionRecordsActivity::class.java, intent).setup()
        idle(1000)
        show("Transaction records", records.get())
        records.pause().stop()

        val host = Robolectric.buildActivity(Activity::class.java).setup()
        val fragment = LearningLogFragment()
        // the host's part: its week-report page is not in this project
        fragment.learningLogInter = object : LearningLogFragment.LearningLogInter {
            override fun loadWeekLearningReport() {
                println("== Host: the week report was asked for")
            }
        }
        host.get().fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle(1500)
        show("Learning log, signed out", host.get())
        // what sign-in does when it is done
        UserInfoManager.setUser(System.getProperty("parentcenter.user"), UserInfoManager.BabyInfo(System.currentTimeMillis()))
        RxEventBus.getDefault().post("LOGIN", true)
        // the log is loaded again a second after the screen comes back
        host.pause().resume()
        idle(2000)
        show("Learning log, signed in", host.get())
        val weekReport = fragment.holderFrame.findViewById<View>(R.id.rel_week_lr)
        val weekReportShown = weekReport.visibility == View.VISIBLE
        println("== Week-report entry ${if (weekReportShown) "shown, clicked" else "not shown"}")
        if (weekReportShown) weekReport.performClick()
        host.pause().stop()

        // the pauses above uploaded the session's caches
        val end = System.currentTimeMillis() + 15_000
        var received = fetch("${AiolosConfig.baseUrl}/received")
        while (!received.contains("\"aky\"") && System.currentTimeMillis() < end) {
            idle(100)
            Thread.sleep(100)
            received = fetch("${AiolosConfig.baseUrl}/received")
        }
        println("== Analytics server received:\n$received")
    }

    /** Runs the main looper over the given time, letting background loads come back meanwhile. */
    private fun idle(millis: Long) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(title: String, activity: Activity) {
        println("== $title (${activity.javaClass.simpleName})")
        dump(activity.findViewById(android.R.id.content), "  ")
    }

    /** Prints the shown views that carry something to read: texts, lists, the debug entrance. */
    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        when {
            view is EntranceLayout -> println("${indent}[debug entrance]")
            view is TextView && view.text.isNotBlank() -> println("$indent${id ?: "text"}: ${view.text}")
        }
        if (view is ViewGroup && view !is EntranceLayout) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), indent)
        }
    }

    private fun fetch(url: String): String = runCatching { URL(url).readText() }.getOrDefault("")
}
