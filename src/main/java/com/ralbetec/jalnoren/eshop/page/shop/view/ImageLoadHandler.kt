/*
 * Handles a loaded goods bitmap for a GoodsItemView. It records non-cached successes, then swaps
 * the placeholder for the image and shadow. It also draws the shadow from the bitmap, unless the
 * URL is blank, ends in gif, or the bitmap is null.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.graphics.Bitmap
import android.view.View

import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.utils.UIUtils
import com.ralbetec.jalnoren.utils.HandlerUtil

internal class ImageLoadHandler(
    private val url: String,
    private val view: GoodsItemView
) : (Bitmap?, Boolean) -> Unit {

    override fun invoke(bitmap: Bitmap?, isCache: Boolean) {
        if (!isCache)
            EshopAioManager.recordImageLoad(true, url + "_加载成功")
        // View changes go through HandlerUtil to the UI thread, where Android views must be
        // touched.
        HandlerUtil.runOnUiThread {
            with(view){
                imageLoaded = true
                goodsPlaceholderBox.visibility = View.GONE
                goodsImage.visibility = View.VISIBLE
                goodsShadowImage.visibility = View.VISIBLE
            }

            if (!url.isBlank() && !url.endsWith("gif") && bitmap != null) {
                UIUtils.setImageShadow(bitmap, view.goodsShadowImage)
            }
        }
    }

}
