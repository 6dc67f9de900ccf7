/*
 * Tests the close view built directly from an attribute set. inflate adds each attribute pair,
 * builds a fresh activity and sets the view as its content, so the view is attached and its
 * children can be looked up by id. The image-mode test checks the rounded background, its fill and
 * the image width, all scaled through AutoSizeUtil, and that clicks reach clickAction only in
 * image mode. The text-mode test runs the countdown on Robolectric's clock with idle.
 */
package com.ralbetec.jalnoren.autolayout.extensions.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralbetec.jalnoren.autolayout.extensions.R
import com.superdo.magina.autolayout.util.AutoSizeUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BBUISuperCloseViewTest {

    private fun inflate(vararg attrs: Pair<Int, String>): BBUISuperCloseView {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return BBUISuperCloseView(activity, set.build()).also { activity.setContentView(it) }
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun imageModeFromAttributesCallsClickAction() {
        val view = inflate(
            R.attr.bbui_radius to "8", R.attr.bbui_solid to "#ff0000",
            R.attr.bbui_colose_image_width to "120", R.attr.bbui_colose_image_drawable to "@android:drawable/ic_delete"
        )
        val background = view.findViewById<View>(R.id.parentFl).background as GradientDrawable
        // Eight radii, an x and a y for each of the four corners, each the attribute's 8 scaled by
        // AutoSizeUtil.
        assertArrayEquals(FloatArray(8) { AutoSizeUtil.scaleSizeFloat(8f) }, background.cornerRadii, 0f)
        assertEquals(Color.RED, background.color!!.defaultColor)
        val image = view.findViewById<ImageView>(R.id.iv)
        assertNotNull(image.drawable)
        assertEquals(AutoSizeUtil.scaleSizeFloat(120f).toInt(), image.layoutParams.width)

        var clicks = 0
        view.clickAction = { clicks++ }
        view.performClick()
        // After switching to text mode the second click must not reach clickAction, so the count
        // stays 1.
        view.closeType = BBUISuperCloseView.CloseType.TEXT
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun textModeCountsDownToCountdownOverAction() {
        // The test expects close type 1 to show the text countdown, starting from 2 in the blue
        // text colour.
        val view = inflate(
            R.attr.bbui_close_type to "1", R.attr.bbui_countdown_time to "2",
            R.attr.bbui_countdown_text_color to "#0000ff"
        )
        val text = view.findViewById<TextView>(R.id.tv)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals("2", text.text.toString())
        assertEquals(Color.BLUE, text.currentTextColor)
        var over = 0
        view.countdownOverAction = { over++ }

        view.restartCountdown()
        idle(500)
        // After 500 ms of a 2 s countdown the text shows the remaining 1.5 with one decimal.
        assertEquals("1.5", text.text.toString())
        // While stopped, 3 s of clock pass without the countdown ending.
        view.stopCountdown()
        idle(3000)
        assertEquals(0, over)
        view.resumeCountdown()
        idle(900)
        // Resuming runs the countdown on until the text shows 0.1, and the next 100 ms end it,
        // calling countdownOverAction once.
        assertEquals("0.1", text.text.toString())
        idle(100)
        assertEquals(1, over)

        // With a countdown time of 0, restarting ends at once, calling the action again and
        // showing 0 without idling.
        view.countdownTime = 0
        view.restartCountdown()
        assertEquals(2, over)
        assertEquals("0", text.text.toString())
    }
}
