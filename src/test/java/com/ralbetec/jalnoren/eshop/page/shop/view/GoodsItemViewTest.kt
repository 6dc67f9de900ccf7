/*
 * Robolectric tests of the goods card GoodsItemView. They check how the card draws title, price
 * and tag from the state its GoodsActionHandler resolves, what it passes to the handler on a
 * click, and how it redraws on a "KEY_REFRESH_ITEM" event posted on RxBus. They also check when
 * the card records exposure events and how a loaded image replaces the placeholder. Shared
 * singletons (PayDataFactory, ShopManager.callback, GoodsExposureManager, EventCache) are filled
 * before the card is built. Glide's and Rx's asynchronous work is awaited with waitUntil, which
 * idles the main looper between polls.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jalnoren.aiolos.cache.EventCache
import com.ralbetec.jalnoren.autolayout.widget.AutoStrokeTextView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.bean.EshopGoodsBean
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.data.factory.PayDataFactory
import com.ralbetec.jalnoren.eshop.manager.GoodsExposureManager
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsActionHandler
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsConfig
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.store.StoreShopCallback
import com.ralbetec.jalnoren.utils.RxBus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.InetAddress

/** Plays the shop page: hands in the goods, its pay data, the store's product info and the action handler. */
@RunWith(RobolectricTestRunner::class)
class GoodsItemViewTest {

    /**
     * ShopManager.callback is static, so it is cleared here or it would carry into later tests
     * that read it.
     */
    @After
    fun tearDown() {
        ShopManager.callback = null
        Glide.tearDown()
    }

    @Test
    fun drawsStateFromHandlerClicksAndRedrawsOnRefresh() {
        // Pay data keyed by goods id "g1" names sku "sku1", and the callback maps that sku to
        // store JSON. So the card's title "Stars" and price "¥8" come from the store, not from the
        // GoodsData name "Goods" or the pay data's price "6".
        PayDataFactory.get().putPayData("g1", EshopPayDataBean(sku = "sku1", price = "6", currencyCode = "¥"))
        ShopManager.callback = StoreShopCallback(mapOf("sku1" to """{"name":"Stars","price":"8","priceTag":"¥"}"""))
        // The handler reads this variable at each resolve, so setting it later changes what the
        // card draws on its next redraw.
        var state = 1
        val clicks = mutableListOf<String>()
        val handler = object : GoodsActionHandler {
            override fun resolveState(version: String, isLimitFree: Boolean, payData: EshopPayDataBean?) = state

            override fun onButtonClick(
                state: Int, payData: EshopPayDataBean?, moduleId: String, data: GoodsData, placement: String, source: String
            ) {
                // Each click is recorded as one string of state, sku, placement and source, so one
                // assertEquals checks all four.
                clicks += "$state ${payData?.sku} $placement $source"
            }

            override fun onShareClick(state: Int, shareId: String, data: GoodsData, shareIcon: View) {}
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a combination of goods whose pay data names no modules
        val view = GoodsItemView(activity, GoodsData(goodsId = "g1", goodsName = "Goods", goodsType = 1), GoodsConfig(300, 400), handler)
        activity.setContentView(view)
        // Runs the posted main-thread work so the card is drawn before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        val price = view.findViewById<AutoStrokeTextView>(R.id.goods_price)
        val tag = view.findViewById<ImageView>(R.id.goods_tag)
        // State 1 (limited-time free): the store's price becomes the struck old price, the button says Free.
        assertEquals("Stars", view.findViewById<AutoStrokeTextView>(R.id.goods_title).text.toString())
        assertEquals("Free", price.text.toString())
        assertEquals("¥8", view.findViewById<AutoStrokeTextView>(R.id.goods_old_price).text.toString())
        assertEquals(Color.parseColor("#1B5E20"), price.strokeColor)
        assertEquals(View.VISIBLE, tag.visibility)
        assertEquals(R.drawable.eshop_tag_limited_free_inland, shadowOf(tag.drawable).createdFromResId)

        view.findViewById<View>(R.id.goods_button).performClick()
        // The expected entry holds state 1, sku1, and the placement and source strings the card
        // passes for the limited-free state.
        assertEquals(listOf("1 sku1 限时免费 限免"), clicks)

        // The shop's state for the goods becomes "buy"; the card redraws on its refresh event. The
        // subscription is made on an io thread, so the event is posted until it arrives.
        state = 4
        // The condition is met once state 4 shows the store price "¥8" as the current price, where
        // state 1 showed "Free".
        waitUntil({ RxBus.get().post("HOME_REFRESH_ACTION", Action("KEY_REFRESH_ITEM", "g1")) }) {
            price.text.toString() == "¥8"
        }
        assertEquals("¥8", price.text.toString())
        // The stroke colour follows the state: green for state 1 above, orange for state 4.
        assertEquals(Color.parseColor("#E65100"), price.strokeColor)
        assertEquals(View.GONE, tag.visibility)
    }

    @Test
    fun cardAddedToAFocusedWindowIsExposedOnceAndAgainAfterRefresh() {
        // Goods 31 is registered under a module before any card exists; the card built below uses
        // goods id "31".
        GoodsExposureManager.INSTANCE.putModuleGoods("m-expo", listOf(EshopGoodsBean(goodsID = 31)))
        // windowFocusChanged(true) gives the window focus; together with the visibility set below,
        // it is checked at the assert as the precondition for exposure.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        // The window manager shows the app's window (Robolectric leaves it hidden).
        val root = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView, "getViewRootImpl")
        // Both methods are hidden from the public API, so they are called by reflection; the
        // primitive boolean parameter type is needed to find dispatchAppVisibility.
        ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        val page = FrameLayout(activity)
        activity.setContentView(page)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.hasWindowFocus() && page.windowVisibility == View.VISIBLE)

        // The goods arrive after the page is up.
        val view = GoodsItemView(activity, GoodsData(goodsId = "31", goodsName = "Goods"), null, null)
        // The card joins a page that already has focus and is visible, so its exposure must come
        // from attaching, not from a focus change.
        page.addView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shows("31"))
        // Detaching and reattaching the same card must not record a second exposure; only the
        // refresh event below raises the count to 2.
        page.removeView(view)
        page.addView(view)
        assertEquals(1, shows("31"))
        waitUntil({ RxBus.get().post("HOME_REFRESH_ACTION", Action("KEY_REFRESH_ITEM", "31")) }) { shows("31") == 2 }
    }

    /**
     * Counts cached analytics events of type show_v2 for the goods id; ea2 holds a JSON text
     * inside the event, so it is parsed a second time.
     */
    private fun shows(goodsId: String) = EventCache.getInstance().getCachedEvents().map { JSONObject(it) }.count {
        it.optString("ea1") == "show_v2" && JSONObject(it.optString("ea2")).optString("productId") == goodsId
    }

    @Test
    fun loadedImageReplacesPlaceholderAndCastsShadow() {
        val server = MockWebServer()
        // One queued answer is enough for the single image load.
        server.enqueue(MockResponse().setBody(pngBody()))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val url = server.url("/goods.png").toString()
            val view = GoodsItemView(activity, GoodsData(goodsId = "g2", goodsName = "Goods", goodsImage = url), null, null)
            activity.setContentView(view)
            val box = view.findViewById<View>(R.id.goods_placeholder_box)
            val placeholder = view.findViewById<ImageView>(R.id.goods_placeholder)
            // Right after setContentView, before the load completes, the placeholder box is shown.
            assertEquals(View.VISIBLE, box.visibility)
            assertEquals(R.drawable.eshop_inland_placeholder, shadowOf(placeholder.drawable).createdFromResId)

            waitUntil { view.goodsImage.visibility == View.VISIBLE }
            assertEquals(View.GONE, box.visibility)
            // A successful load also shows the shadow image with a drawable set.
            assertEquals(View.VISIBLE, view.goodsShadowImage.visibility)
            assertNotNull(view.goodsShadowImage.drawable)
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.shutdown()
        }
    }
}
