package com.ralbetec.jalnoren.eshop.utils.frameanimation

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Makes frame sequence animations from arrays of drawables.
 */
object AnimationsContainer {

    interface OnAnimationListener {
        /** A frame [resourceId] is shown; [bitmap] is its image when it is a bitmap. */
        fun onUpdate(resourceId: Int, bitmap: Bitmap?)

        /** A looping animation starts another pass. */
        fun onAnimationRepeat()

        /** A one-shot animation has shown its last frame. */
        fun AnimationStopped()
    }

    /**
     * An animation of the drawables in the array [arrayResId], [fps] frames a second, drawn into
     * [imageView]; null when the array holds no frames.
     */
    @JvmStatic
    fun createAnim(imageView: ImageView, arrayResId: Int, fps: Int): FramesSequenceAnimation? {
        val array = imageView.resources.obtainTypedArray(arrayResId)
        val frames = IntArray(array.length()) { array.getResourceId(it, 0) }
        array.recycle()
        return if (frames.isEmpty()) null else FramesSequenceAnimation(imageView, frames, fps)
    }
}
