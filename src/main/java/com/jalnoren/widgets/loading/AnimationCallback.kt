/*
 * Listens to a frame animation, logging each update, repeat and stop through the layout, and hides
 * the layout once the animation stops.
 */
package com.jalnoren.widgets.loading

import android.graphics.Bitmap
import com.jalnoren.utils.frameanimation.FrameAnimation

class AnimationCallback internal constructor(private val layout: BBLoadingLayout) : FrameAnimation.AnimationListener {
    override fun onUpdate(resourceId: Int, bitmap: Bitmap?) {
        layout.log("onUpdate")
    }

    override fun onAnimationRepeat() {
        layout.log("onAnimationRepeat")
    }

    override fun AnimationStopped() {
        layout.log("AnimationStopped")
        layout.hide()
    }
}
