package com.ralbetec.jalnoren.core.image.module;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide (what Glide's annotation processor would generate; written by hand as
 * the app has no own Glide module): hands on to {@link Glide}.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
