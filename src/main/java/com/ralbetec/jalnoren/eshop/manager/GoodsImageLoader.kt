package com.ralbetec.jalnoren.eshop.manager

import android.widget.ImageView
import com.bumptech.glide.Glide

object GoodsImageLoader {

    /** Loads the image at [url] into [view], showing [placeholder] meanwhile and [error] if it fails. */
    fun display(view: ImageView, url: String, placeholder: Int, error: Int) {
        Glide.with(view).load(url).placeholder(placeholder).error(error).into(view)
    }
}
