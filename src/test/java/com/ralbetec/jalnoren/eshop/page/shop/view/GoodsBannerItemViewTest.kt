package com.ralbetec.jalnoren.eshop.page.shop.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.utils.RxBus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        Glide.tearDown()
        server.shutdown()
    }

    @Test
    fun failedImageShowsPlaceholderBoxAndNetChangeLoadsAgain() {
        server.enqueue(MockResponse().setResponseCode(404))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GoodsBannerItemView(activity, GoodsData(goodsId = "b1", goodsImage = server.url("/banner.png").toString()))
        activity.setContentView(view)
        val box = view.findViewById<View>(R.id.goods_placeholder_box)
        val image = view.findViewById<ImageView>(R.id.goods_image)

        // The cache-only stage misses without a request; the network stage gets the 404.
        waitUntil { box.visibility == View.VISIBLE }
        assertEquals(View.GONE, image.visibility)
        assertEquals(1, server.requestCount)
        val placeholder = view.findViewById<ImageView>(R.id.goods_placeholder)
        assertEquals(R.drawable.eshop_inland_placeholder, shadowOf(placeholder.drawable).createdFromResId)

        // The network is back.
        server.enqueue(MockResponse().setBody(pngBody()))
        RxBus.get().post("HOME_REFRESH_ACTION", Action("KEY_REFRESH_ITEM_WHEN_NET_CHANGE", "b1"))
        waitUntil { image.visibility == View.VISIBLE }
        assertEquals(View.GONE, box.visibility)
        assertEquals(2, server.requestCount)
    }
}
