/*
 * Robolectric tests for the learning-log fragment, hosted in a plain activity. The first test
 * starts a local server process over a temporary folder of per-user JSON files and points
 * ParentCenterConfig at its port. It then walks the fragment from signed out, through signed in
 * without and then with a baby age, posting a LOGIN event on RxEventBus after each UserInfoManager
 * change. The second test feeds table, week-report and log data straight into the fragment.
 * waitFor polls wall-clock time while idling the main looper, because replies come from another
 * process, while idle moves Robolectric's clock for the fragment's timed hides.
 */
package com.jalnoren.plugin.parentcenter.ui.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnoren.plugin.parentcenter.ParentCenterConfig
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.LogBean
import com.jalnoren.plugin.parentcenter.bean.QuantitativeTableBean
import com.jalnoren.plugin.parentcenter.dialog.LearningLogHelpDialog
import com.jalnoren.plugin.parentcenter.manager.UserInfoManager
import com.jalnoren.usercenter.UserCenter
import com.jalnoren.util.RxEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LearningLogFragmentTest {

    @get:Rule
    val data = TemporaryFolder()

    /**
     * Only the first test starts a server, so tearDown destroys it only if one is set.
     */
    private var server: Process? = null
    private lateinit var host: ActivityController<Activity>
    private lateinit var fragment: LearningLogFragment
    /**
     * Counts calls of loadWeekLearningReport; tapping the week report entry should add exactly
     * one.
     */
    private var weekReports = 0

    @After
    fun tearDown() {
        // Both tests call show, so host is set here; clearing the user makes the next test start
        // signed out.
        host.pause().stop().destroy()
        server?.destroy()
        UserInfoManager.setUser(null, null)
    }

    private fun show() {
        host = Robolectric.buildActivity(Activity::class.java).setup()
        fragment = LearningLogFragment()
        // the host's week-report page
        fragment.learningLogInter = object : LearningLogFragment.LearningLogInter {
            override fun loadWeekLearningReport() {
                weekReports++
            }
        }
        // commitNow attaches the fragment synchronously, so holderFrame can be searched as soon as
        // show returns.
        host.get().fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    private fun view(id: Int): View = fragment.holderFrame.findViewById(id)

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Gives up after 10 s of wall-clock time; the final idle runs whatever the last reply posted
     * to the main looper.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
        idle()
    }

    /**
     * Widths of the five quantitative bars in table order, matched one to one against the five
     * progress entries.
     */
    private fun bars() = listOf(R.id.qt_cognitive_science, R.id.qt_mathematical_thinking, R.id.qt_language_development,
        R.id.qt_art_training, R.id.qt_life_ability).map { view(it).layoutParams.width }

    private fun visibility(id: Int) = view(id).visibility

    @Test
    fun masksLogsInLoadsTheReportAndTheLogAndShowsHelp() {
        // The server serves files from data.root, one folder per user id: u1 gets two log entries
        // and a report with five progress values.
        File(data.newFolder("u1"), "log.json").writeText("""[{"time":"09:30","content":"1-10"},{"time":"10:00","content":"ABC"}]""")
        File(data.root, "u1/report.json").writeText("""{"quantitativeTable":[{"progress":3},{"progress":1.5},{"progress":0},
            {"progress":0.75},{"progress":2}],"showWeekReport":true,"showAnimation":true}""")
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/servers/ParentCenterServer.java", data.root.path, "0").start()
        // The server's first output line is read as its port; readLine blocks until the process
        // prints it.
        ParentCenterConfig.baseUrl = "http://127.0.0.1:" + server!!.inputStream.bufferedReader().readLine()
        // Counters are read first so that each click is checked as adding exactly one request.
        val logins = UserCenter.loginRequests
        val ageRequests = UserCenter.babyAgeRequests
        show()

        // Signed out: the mask shows its login prompt and hides the age prompt.
        assertEquals(View.VISIBLE, visibility(R.id.rel_ll_mask))
        assertTrue((view(R.id.tv_ll_mask_tip1) as TextView).text.contains("未注册登录"))
        assertEquals(View.GONE, visibility(R.id.lin_ll_mask_age))
        view(R.id.tv_ll_mask_login).performClick()
        assertEquals(logins + 1, UserCenter.loginRequests)
        idle(1000)

        // Signed in without the baby's age: the mask asks for it; the report fills the table and
        // shows the week report entry, hidden again 2 s after its animated show.
        UserInfoManager.setUser("u1", UserInfoManager.BabyInfo(0))
        RxEventBus.getDefault().post("LOGIN", true)
        assertEquals(View.GONE, visibility(R.id.tv_ll_mask_login))
        view(R.id.lin_ll_mask_age).performClick()
        assertEquals(ageRequests + 1, UserCenter.babyAgeRequests)
        // The report arrives from the server on another thread, so the entry is polled for rather
        // than asserted at once.
        waitFor { visibility(R.id.rel_week_lr) == View.VISIBLE }
        view(R.id.rel_week_lr).performClick()
        assertEquals(1, weekReports)
        val phases = view(R.id.lin_left_view)
        val full = phases.width - phases.paddingLeft
        assertTrue(full > 0)
        // Each bar is expected at full * progress / 3, truncated to Int; with full = 300, progress
        // 1.5 gives 150, 0.75 gives 75 and 0 gives 0.
        assertEquals(listOf(3f, 1.5f, 0f, 0.75f, 2f).map { (full * it / 3).toInt() }, bars())
        idle(2000)
        assertEquals(View.GONE, visibility(R.id.rel_week_lr))

        // A nonzero baby value counts as an age, so the mask is hidden straight after the LOGIN
        // event.
        UserInfoManager.setUser("u1", UserInfoManager.BabyInfo(1_500_000_000_000))
        RxEventBus.getDefault().post("LOGIN", true)
        assertEquals(View.GONE, visibility(R.id.rel_ll_mask))
        waitFor { visibility(R.id.rel_week_lr) == View.VISIBLE }
        // The log list is expected to fill after this pause and resume, with the two entries of
        // log.json.
        host.pause().resume()
        idle(1000)
        waitFor { (view(R.id.rc_log) as RecyclerView).adapter!!.itemCount == 2 }

        view(R.id.img_help).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LearningLogHelpDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tableFallsBackUnlessFiveEntriesAndLogoutResetsIt() {
        show()
        // Five entries at progress 2, the count the table needs before it draws any bar.
        val five = List(5) { QuantitativeTableBean(2f) }
        fragment.initQuantitativeTableData(five)
        // Unlike the animated show in the first test, this call leaves the entry visible after 2
        // s.
        fragment.showAndHideWeekReport(true, false)
        idle(2000)
        assertTrue(bars().all { it > 0 })
        assertEquals(View.VISIBLE, visibility(R.id.rel_week_lr))
        // Four entries make the table fall back to all bars at width 0.
        fragment.initQuantitativeTableData(five.take(4))
        idle()
        assertEquals(List(5) { 0 }, bars())

        fragment.initQuantitativeTableData(five)
        // A LOGIN event with false clears the bars and hides the week report entry even after a
        // valid table was set.
        RxEventBus.getDefault().post("LOGIN", false)
        idle()
        assertEquals(List(5) { 0 }, bars())
        assertEquals(View.GONE, visibility(R.id.rel_week_lr))

        val log = (view(R.id.rc_log) as RecyclerView).adapter!!
        fragment.initLogData(listOf(LogBean("09:30", "1-10")))
        // A null list leaves the adapter as it was, while an empty list clears it.
        fragment.initLogData(null)
        assertEquals(1, log.itemCount)
        fragment.initLogData(emptyList())
        assertEquals(0, log.itemCount)
    }
}
