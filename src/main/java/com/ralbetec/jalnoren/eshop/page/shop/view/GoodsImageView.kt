package com.ralbetec.jalnoren.eshop.page.shop.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A goods image loaded through Glide: from the cache only first, then, on a miss, from the network.
 */
class GoodsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    /** What happens to a load; isCache tells the cache-only stage from the network stage. */
    interface GoodsImageListener {
        fun onBitmapLoaded(bitmap: Bitmap?, isCache: Boolean)

        fun onLoadFailed(errorMsg: String, isCache: Boolean)

        /** The image's size is known; true when the listener sizes the view itself. */
        fun onSizeKnown(width: Int, height: Int): Boolean

        /** The cache missed and the image is requested from the network. */
        fun onRequest()
    }

    /**
     * Loads [url]. With [autoScaleHeight] the view's height follows the image's aspect ratio at the
     * view's width, unless the listener sizes the view.
     */
    fun load(context: Context, url: String, autoScaleHeight: Boolean, listener: GoodsImageListener) {
        load(context, url, autoScaleHeight, listener, true)
    }

    private fun load(context: Context, url: String, autoScaleHeight: Boolean, listener: GoodsImageListener, onlyCache: Boolean) {
        Glide.with(context).asBitmap().load(url).onlyRetrieveFromCache(onlyCache)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    listener.onLoadFailed(e?.message.orEmpty(), onlyCache)
                    if (onlyCache) {
                        // Glide starts no load from inside its own callbacks: the network stage is posted.
                        post {
                            listener.onRequest()
                            load(context, url, autoScaleHeight, listener, false)
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    if (!listener.onSizeKnown(resource.width, resource.height) && autoScaleHeight && width > 0 && resource.width > 0) {
                        layoutParams.height = width * resource.height / resource.width
                        requestLayout()
                    }
                    listener.onBitmapLoaded(resource, onlyCache)
                    return false
                }
            })
            .into(this)
    }
}
