package com.ralbetec.jalnoren.eshop.utils.frameanimation

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * Shows [frames] one after another in an image view, [fps] a second, on the view's handler. It
 * loops until stopped, or with setOneshot(true) makes one pass and reports AnimationStopped.
 */
class FramesSequenceAnimation(imageView: ImageView, private val frames: IntArray, fps: Int) {

    private val imageViewRef = WeakReference(imageView)
    private val delayMillis = 1000L / fps
    private var listener: AnimationsContainer.OnAnimationListener? = null
    private var oneshot = false
    private var running = false
    private var index = -1

    private val frameRunnable = object : Runnable {
        override fun run() {
            val imageView = imageViewRef.get()
            if (!running || imageView == null) return
            index++
            if (index >= frames.size) {
                if (oneshot) {
                    running = false
                    listener?.AnimationStopped()
                    return
                }
                index = 0
                listener?.onAnimationRepeat()
            }
            imageView.setImageResource(frames[index])
            listener?.onUpdate(frames[index], (imageView.drawable as? BitmapDrawable)?.bitmap)
            imageView.postDelayed(this, delayMillis)
        }
    }

    fun setAnimationListener(listener: AnimationsContainer.OnAnimationListener?) {
        this.listener = listener
    }

    fun setOneshot(oneshot: Boolean) {
        this.oneshot = oneshot
    }

    /** Starts from the first frame. */
    fun start() {
        val imageView = imageViewRef.get() ?: return
        imageView.removeCallbacks(frameRunnable)
        running = true
        index = -1
        imageView.post(frameRunnable)
    }

    /** Stops at the frame shown, without reporting AnimationStopped. */
    fun stop() {
        running = false
        imageViewRef.get()?.removeCallbacks(frameRunnable)
    }

    fun destroy() {
        stop()
        listener = null
    }
}
