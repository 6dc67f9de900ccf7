/*
 * Tests the transaction records screen, started with a JSON extra that maps each group key to a
 * list of name and price entries, plus an isFromPc flag. start builds that intent and runs the
 * activity through setup, and the assertions then read its view binding: title bar background,
 * loading view, state view and record list. With the choreographer paused, frames and the
 * loading's timed hide happen only as the main looper's clock is advanced. The tests cover a
 * loaded list, malformed and blank JSON, and a missing network followed by a retry;
 * ShopManager.internationalApp is reset after each test.
 */
package com.ralbetec.jalnoren.eshop.page.record

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TransactionRecordsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // The loading characters loop without end: frames only as the clock is advanced
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        ShopManager.internationalApp = false
    }

    private fun start(json: String?, isFromPc: Boolean = false): TransactionRecordsActivity {
        val intent = Intent(app, TransactionRecordsActivity::class.java)
            .putExtra("json", json).putExtra("isFromPc", isFromPc)
        return Robolectric.buildActivity(TransactionRecordsActivity::class.java, intent).setup().get()
    }

    /**
     * The safe cast makes any other background, such as the GradientDrawable of the international
     * title bar, count as not blue.
     */
    private fun isBlue(activity: TransactionRecordsActivity) =
        (activity.binding.titleBar.background as? ColorDrawable)?.color == 0xFF27B1F1.toInt()

    @Test
    fun showsOneEntryPerGroupAfterTheLoading() {
        // With the international flag the title bar gets a GradientDrawable background instead of
        // a plain colour.
        ShopManager.internationalApp = true
        val activity = start("""{"2024-05-02":[{"name":"Gems","price":"$0.99"},{"name":"Pack","price":"$4.99"}],
            "2024-05-01":[{"name":"Coins","price":"$1.99"}]}""")
        val binding = activity.binding
        assertTrue(binding.titleBar.background is GradientDrawable)
        assertEquals(View.VISIBLE, binding.loadingView.visibility)
        // a first frame lays the screen out; the loading then stays up for 800 ms
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, binding.loadingView.visibility)
        // After 1100 ms in total the loading is gone, and the list holds one row per group key:
        // two keys give two rows.
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, binding.loadingView.visibility)
        assertEquals(2, binding.recordList.childCount)
        val first = binding.recordList.getChildAt(0)
        assertEquals("2024-05-02", first.findViewById<TextView>(R.id.recordKeyTv).text.toString())
        // A group's entries are joined by newlines, with four spaces between each name and its
        // price.
        assertEquals("Gems    $0.99\nPack    $4.99", first.findViewById<TextView>(R.id.recordInfoTv).text.toString())
        binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun malformedJsonShowsErrorAndBlankShowsEmpty() {
        // Malformed JSON shows the state view with no loading, and in this case the title bar is
        // not the blue colour.
        val broken = start("{\"2024-05-01\": [", isFromPc = true)
        assertEquals(View.VISIBLE, broken.binding.stateView.visibility)
        assertEquals(View.GONE, broken.binding.loadingView.visibility)
        assertFalse(isBlue(broken))

        // A blank extra also shows the state view, over an empty list, with the blue title bar.
        val blank = start(" ", isFromPc = true)
        assertTrue(isBlue(blank))
        assertEquals(View.VISIBLE, blank.binding.stateView.visibility)
        assertEquals(0, blank.binding.recordList.adapter!!.itemCount)
    }

    @Test
    fun noNetworkShowsToastAndErrorThenRetryLoads() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // No active network info means no network, so start shows the retry toast and the error
        // state instead of loading.
        connectivity.setActiveNetworkInfo(null)
        val activity = start("""{"2024-05-01":[{"name":"Coins","price":"$1.99"}]}""")
        assertEquals(app.getString(R.string.eshop_retry_net), ShadowToast.getTextOfLatestToast())
        val stateView = activity.binding.stateView
        assertEquals(View.VISIBLE, stateView.visibility)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        (stateView.getChildAt(1) as Button).performClick()
        assertEquals(View.GONE, stateView.visibility)
        assertEquals(1, activity.binding.recordList.adapter!!.itemCount)
    }
}
