package com.ralbetec.jalnoren.eshop.page.shop.view

import android.os.Looper
import okio.Buffer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** A 1x1 PNG, as an image server's answer body. */
internal fun pngBody(): Buffer = Buffer().write(
    Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
)

/** Idles the main looper until [condition] holds while Glide's and Rx's threads work (5 s at most); [step] runs before each wait. */
internal fun waitUntil(step: () -> Unit = {}, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        step()
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(condition())
}
