/*
 * Tests LoadingLayout's character animation under Robolectric. In a normal run the animation
 * cycles one character's frames and then switches to the next, which grows to full size. When
 * ShopManager.callback asks to limit memory, only the default character is shown. The
 * Choreographer is paused in setUp, so animation frames advance only as the tests move the main
 * looper's clock. tearDown clears the static callback that one test sets.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopCallback
import com.ralbetec.jalnoren.eshop.ShopManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoadingLayoutTest {
    private val looper = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // The characters loop without end: frames only as the clock is advanced
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        ShopManager.callback = null
    }

    /**
     * show is called after the layout is set as content, so it runs on an attached view.
     */
    private fun showLoading(): LoadingLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return LoadingLayout(activity).also {
            activity.setContentView(it)
            it.show()
        }
    }

    /**
     * Identifies the shown frame by the resource id its drawable was created from.
     */
    private fun shown(layout: LoadingLayout) =
        shadowOf(layout.findViewById<ImageView>(R.id.loadingIv).drawable).createdFromResId

    @Test
    fun playsOnePassOfFramesThenTheNextCharacterPopsIn() {
        val layout = showLoading()
        val image = layout.findViewById<ImageView>(R.id.loadingIv)
        val miaomiao = listOf(R.drawable.miaomiao_frame_1, R.drawable.miaomiao_frame_2, R.drawable.miaomiao_frame_3)
        val seen = mutableListOf<Int>()
        var miaomiaoScale = 0f
        // 300 steps of 10 ms move the clock 3 s. seen records a frame only when it differs from
        // the last one, so a frame held over many steps counts once.
        repeat(300) {
            looper.idleFor(Duration.ofMillis(10))
            shown(layout).let { if (seen.lastOrNull() != it) seen.add(it) }
            if (shown(layout) in miaomiao) miaomiaoScale = maxOf(miaomiaoScale, image.scaleX)
        }
        val qiqi = listOf(R.drawable.qiqi_frame_1, R.drawable.qiqi_frame_2, R.drawable.qiqi_frame_3)
        // Eleven entries are expected: the default qiqi image, three passes of qiqi frames 1 to 3,
        // then miaomiao frame 1.
        assertEquals(listOf(R.drawable.qiqi_default) + qiqi + qiqi + qiqi + R.drawable.miaomiao_frame_1, seen.take(11))
        // The second character reaches full size while its frames still play.
        assertTrue(miaomiaoScale >= 1f)
    }

    @Test
    fun limitedMemoryShowsOnlyTheDefaultCharacter() {
        // Only needLimitMemoryUsage matters here; the other two methods do nothing.
        ShopManager.callback = object : ShopCallback {
            override fun needLimitMemoryUsage() = true
            override fun reloadPayInfo() = false
            override fun getComProductInfo(skuList: List<String>, callback: (Map<String, String>) -> Unit) {}
        }
        val layout = showLoading()
        // After 2 s on the clock the image must still be the default character.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(LoadingLayout.getDefaultCharacter(), shown(layout))
    }
}
