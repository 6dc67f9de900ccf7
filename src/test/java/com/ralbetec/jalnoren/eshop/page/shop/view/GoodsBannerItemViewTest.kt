/*
 * Checks that a banner card whose image cannot load shows the placeholder box in place of the
 * image, and that a net-change refresh event for the card's goods id loads the image again. A
 * local MockWebServer serves the image. Its dispatcher answers 404 while served is null and the
 * PNG once the test sets it, so the same URL fails first and succeeds later. Each test starts the
 * server before it runs, and afterwards resets Glide and stops the server.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.utils.RxBus
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class GoodsBannerItemViewTest {
    private val server = MockWebServer()

    /** The image the server answers with; 404 while there is none. */
    @Volatile
    private var served: Buffer? = null

    @Before
    fun setUp() {
        // A dispatcher rather than queued answers handles any number of requests and reads served
        // at each one; the clone gives every answer its own copy, because the body buffer is used
        // up when it is sent.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                served?.let { MockResponse().setBody(it.clone()) } ?: MockResponse().setResponseCode(404)
        }
        // Port 0 takes any free port on the loopback address; server.url builds the image URL from
        // it.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        // Resets Glide's singleton so the next test starts with none of this test's loads or
        // caches.
        Glide.tearDown()
        server.shutdown()
    }

    @Test
    fun failedImageShowsPlaceholderBoxAndNetChangeLoadsAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GoodsBannerItemView(activity, GoodsData(goodsId = "b1", goodsImage = server.url("/banner.png").toString()))
        activity.setContentView(view)
        val box = view.findViewById<View>(R.id.goods_placeholder_box)
        val image = view.findViewById<ImageView>(R.id.goods_image)

        // The cache-only stage misses without a request; the network stage gets a 404.
        waitUntil { box.visibility == View.VISIBLE }
        assertEquals(View.GONE, image.visibility)
        // Kept so the final check proves the refresh made a new request, not just the earlier
        // failed ones.
        val failedRequests = server.requestCount
        assertTrue(failedRequests > 0)
        val placeholder = view.findViewById<ImageView>(R.id.goods_placeholder)
        assertEquals(R.drawable.eshop_inland_placeholder, shadowOf(placeholder.drawable).createdFromResId)

        // The network is back.
        served = pngBody()
        // served is set before the event so the reload finds the image; the event names "b1", the
        // goods id the card was built with.
        RxBus.get().post("HOME_REFRESH_ACTION", Action("KEY_REFRESH_ITEM_WHEN_NET_CHANGE", "b1"))
        waitUntil { image.visibility == View.VISIBLE }
        assertEquals(View.GONE, box.visibility)
        assertTrue(server.requestCount > failedRequests)
    }
}
