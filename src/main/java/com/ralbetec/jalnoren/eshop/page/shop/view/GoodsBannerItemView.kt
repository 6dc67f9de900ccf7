/*
 * Banner goods item that shows the goods image and falls back to a placeholder box. bindData picks
 * the placeholder drawable and starts a cache-only Glide load. If that fails, the load is repeated
 * from the network, and only a network failure shows the placeholder box. While attached, the view
 * listens on RxBus for a net-change refresh action and retries the cache-first load, which returns
 * at once after an image has been shown. All view changes from the Glide and bus callbacks are
 * posted to the view's UI queue.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralbetec.jalnoren.core.image.module.GlideApp
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.utils.RxBus
import rx.Subscriber
import rx.Subscription
import rx.schedulers.Schedulers

class GoodsBannerItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseGoodsItemView(context, attrs, defStyleAttr) {

    private val goodsImage: GoodsImageView
    private val placeholder: ImageView
    private val placeholderBox: View
    /**
     * Set only on a successful load and never cleared, so after the first success every later
     * loadImage call returns at once.
     */
    private var imageLoaded = false

    /**
     * Non-null only while subscribed; it guards against subscribing twice and lets detach cancel
     * the subscription.
     */
    private var busSubscription: Subscription? = null

    /**
     * Binds right away, so image loading starts before the view is attached.
     */
    constructor(context: Context, data: GoodsData) : this(context) {
        bindData(data)
    }

    init {
        View.inflate(getContext(), R.layout.layout_goods_banner_item, this)
        goodsImage = findViewById(R.id.goods_image)
        placeholder = findViewById(R.id.goods_placeholder)
        placeholderBox = findViewById(R.id.goods_placeholder_box)
    }

    /**
     * 加载图片
     */
    private fun loadImage(data: GoodsData, onlyRetrieveFromCache: Boolean) {
        if (imageLoaded) return
        val url = data.goodsImage
        // submit() loads without a view target; the listener below puts the drawable into
        // goodsImage itself.
        GlideApp.with(this)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .onlyRetrieveFromCache(onlyRetrieveFromCache)
            .centerCrop()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    post {
                        // A cache miss is counted and followed by one network attempt. That
                        // attempt passes false, so a second failure ends in the else branch
                        // instead of looping.
                        if (onlyRetrieveFromCache) {
                            EshopAioManager.recordHomeImageRequest()
                            loadImage(data, false)
                        } else {
                            EshopAioManager.recordImageLoad(false, url + "_" + e?.message)
                            placeholderBox.visibility = View.VISIBLE
                            goodsImage.visibility = View.GONE
                        }
                    }
                    // Returning true tells Glide this listener has handled the failure.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    post {
                        // Cache hits are not reported as image loads; only network results are.
                        if (!onlyRetrieveFromCache) {
                            EshopAioManager.recordImageLoad(true, url + "_加载成功")
                        }
                        imageLoaded = true
                        placeholderBox.visibility = View.GONE
                        goodsImage.visibility = View.VISIBLE
                        goodsImage.setImageDrawable(resource)
                    }
                    return true
                }
            })
            .submit()
    }

    private fun unsubscribeBus() {
        busSubscription?.run {
            unsubscribe()
            busSubscription = null
        }
    }

    private fun subscribeRefresh() {
        // Repeated attaches without a detach keep the single existing subscription.
        if (busSubscription != null) return
        busSubscription = RxBus.get()
            .autoUnRegister("HOME_REFRESH_ACTION", Action::class.java)
            .onBackpressureBuffer()
            .observeOn(Schedulers.io())
            .subscribe(object : Subscriber<Action>() {
                override fun onCompleted() {

                }

                // Errors are ignored, but an error still ends the subscription, so no refreshes
                // arrive until a detach clears it and the next attach subscribes again.
                override fun onError(e: Throwable) {
                }

                override fun onNext(event: Action) {
                    if (event.key == "KEY_REFRESH_ITEM_WHEN_NET_CHANGE") {
                        post {
                            // Uses whatever data is bound when the event arrives; before bindData
                            // this does nothing.
                            goodsData?.run { loadImage(this, true) }
                        }
                    }
                }
            })
    }

    /**
     * Banners add nothing beyond the base exposure recording.
     */
    override fun onExposed() {
    }

    override fun bindData(data: GoodsData) {
        super.bindData(data)
        placeholder.setImageResource(if (ShopManager.isInternationalApp()) R.drawable.eshop_overseas_placeholder else R.drawable.eshop_inland_placeholder)
        loadImage(data, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscribeRefresh()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the subscription on detach lets the next attach subscribe again.
        unsubscribeBus()
    }
}
