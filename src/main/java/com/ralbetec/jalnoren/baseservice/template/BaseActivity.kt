package com.ralbetec.jalnoren.baseservice.template

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.WindowManager

/**
 * Base of the app's screens: reports the display cutout's insets through [onNotchUpdate]. A screen
 * whose [registerOrientationEventListener] is true also asks for them again when the device turns
 * (a turn from one landscape side to the other moves the cutout without a configuration change).
 */
open class BaseActivity : Activity() {

    private var orientationListener: OrientationEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lays the window out into the cutout, so that the insets report it
            window.attributes = window.attributes.also {
                it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            val cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) insets.displayCutout else null
            onNotchUpdate(cutout?.safeInsetLeft ?: 0, cutout?.safeInsetTop ?: 0,
                cutout?.safeInsetRight ?: 0, cutout?.safeInsetBottom ?: 0)
            view.onApplyWindowInsets(insets)
        }
        if (registerOrientationEventListener()) {
            orientationListener = object : OrientationEventListener(this) {
                private var rotation = -1

                override fun onOrientationChanged(orientation: Int) {
                    val current = windowManager.defaultDisplay.rotation
                    if (current != rotation) {
                        rotation = current
                        window.decorView.requestApplyInsets()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
    }

    override fun onPause() {
        orientationListener?.disable()
        super.onPause()
    }

    /** Called with the display cutout's insets in pixels (all 0 without a cutout). */
    open fun onNotchUpdate(left: Int, top: Int, right: Int, bottom: Int) {
    }

    /** Screens return true to follow the cutout when the device turns. */
    open fun registerOrientationEventListener(): Boolean = false
}
