/*
 * Shows a loading overlay that plays character frame animations in a loop, with a row of dots that
 * changes every 700 ms. show makes the view visible and starts a one-shot frame animation for the
 * next character. When that animation stops, playHideAnimation shrinks the character and its
 * background, and its end calls showCharacter, which grows both back and starts the following
 * character's frames, until hide or detachment. Only one AnimatorSet and one
 * FramesSequenceAnimation are held at a time. When the shop callback asks to limit memory, a
 * static default drawable is shown instead.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.utils.UIUtils
import com.ralbetec.jalnoren.eshop.utils.frameanimation.AnimationsContainer
import com.ralbetec.jalnoren.eshop.utils.frameanimation.FramesSequenceAnimation
import com.superdo.magina.autolayout.util.AutoSizeUtil
import com.superdo.magina.autolayout.widget.AutoFrameLayout
import java.util.Random

class LoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutoFrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val TAG = "BBLoadingLayout_TAG"
        /**
         * One static drawable per character, used in place of frame animations under memory
         * limits; the selection through defaultIndex is shared by all instances.
         */
        private val characterDefaultList = arrayListOf(R.drawable.qiqi_default, R.drawable.miaomiao_default,
            R.drawable.tutu_default, R.drawable.zhuangzhuang_default, R.drawable.pipi_default, R.drawable.xiaofu_default)
        /**
         * Starts at 0; each hide re-rolls it to a value from 0 to 5 through randomizeDefaultIndex.
         */
        private var defaultIndex = 0
        fun randomizeDefaultIndex() {
            defaultIndex = Random().nextInt(characterDefaultList.size)
        }
        fun getDefaultCharacter(): Int {
            return characterDefaultList[defaultIndex]
        }
    }

    /**
     * Frame array resources cycled in order by advanceCharacterIndex; the size of this list bounds
     * currentIndex.
     */
    private val frameArrayIds = arrayListOf(R.array.qiqi_frame_array, R.array.miaomiao_frame_array,
        R.array.tutu_frame_array, R.array.zhuangzhuang_frame_array, R.array.pipi_frame_array, R.array.xiaofu_frame_array)
    private lateinit var loadingBgView: View
    private lateinit var loadingIv: ImageView
    private lateinit var loadingDotTv: TextView
    private var frameAnimation: FramesSequenceAnimation? = null
    /**
     * Holds whichever scale-in or scale-out sequence is running; resetAnimatorSet replaces it
     * before every new sequence.
     */
    private var animatorSet: AnimatorSet? = null
    private var delayStart = false
    /**
     * Set on detach and not cleared anywhere in this class; once true, startFrameAnimation returns
     * at once, so no AnimationStopped arrives and the hide/show chain ends.
     */
    private var detached = false

    /**
     * Starts at -1 so the first advanceCharacterIndex call yields 0.
     */
    private var currentIndex = -1

    private var dotText = ""

    private val dotRunnable = Runnable {
        updateDots()
    }

    init {
        val rootView = View.inflate(context, R.layout.layout_loading, this)
        loadingBgView = rootView.findViewById(R.id.loadingBgView)
        loadingIv = rootView.findViewById(R.id.loadingIv)
        loadingDotTv = rootView.findViewById(R.id.loadingDotTv)
        // Pivot of the character image, scaled down on tablets
        var x = AutoSizeUtil.scaleSize(350)
        x *= if (UIUtils.isTablet(context)) 0.8f else 1f
        // For example, if scaleSize(350) returns 350 on a tablet, pivotX becomes 280; the scale
        // animations grow and shrink the image around this point.
        loadingIv.pivotX = x
        var y = AutoSizeUtil.scaleSize(513)
        y *= if (UIUtils.isTablet(context)) 0.8f else 1f
        loadingIv.pivotY = y
        // Starts the dot loop, which keeps reposting itself while the view is attached, including
        // while it is GONE.
        updateDots()
        visibility = View.GONE
    }

    /**
     * Round-robin step: from 5 the counter reaches 6, equal to frameArrayIds.size, so it wraps to
     * 0.
     */
    private fun advanceCharacterIndex(): Int {
        currentIndex++
        if (currentIndex >= frameArrayIds.size) {
            currentIndex = 0
        }
        return currentIndex
    }
    fun show() {
        // Repeat calls are skipped only in the delayed-start mode; otherwise a second show
        // restarts the frames with the next character.
        if (View.VISIBLE == visibility && delayStart) return
        visibility = View.VISIBLE
        // True only when a callback is set and reports a memory limit; then the static default
        // character is shown and no animation runs.
        if (ShopManager.callback.let { it != null && it.needLimitMemoryUsage() }) {
            loadingIv.setImageResource(getDefaultCharacter())
            return
        }
        if (delayStart) {
            loadingBgView.scaleX = 0f
            loadingBgView.scaleY = 0f
            loadingIv.scaleX = 0f
            loadingIv.scaleY = 0f
            post {
                showCharacter(frameArrayIds[advanceCharacterIndex()])
            }
        } else {
            loadingBgView.scaleX = 1f
            loadingBgView.scaleY = 1f
            loadingIv.scaleX = 1f
            loadingIv.scaleY = 1f
            loadingIv.setImageResource(R.drawable.qiqi_default)
            startFrameAnimation(frameArrayIds[advanceCharacterIndex()])
        }
    }

    private fun showCharacter(frameArrayId: Int) {
        val bgAnim = ObjectAnimator.ofPropertyValuesHolder(loadingBgView, PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)).setDuration(350)
        bgAnim.setInterpolator(OvershootInterpolator(1.1f))
        val charAnim = ObjectAnimator.ofPropertyValuesHolder(loadingIv, PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)).setDuration(300)
        charAnim.setInterpolator(OvershootInterpolator(1.1f))
        // Cancels any running sequence with its listeners already removed, so an older hide
        // sequence cannot start an extra showCharacter.
        resetAnimatorSet()
        animatorSet?.apply {
            playSequentially(bgAnim, charAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                // Frames start as soon as the background begins growing, so they are already
                // playing while the character scales up.
                override fun onAnimationStart(animation: Animator?) {
                    startFrameAnimation(frameArrayId)
                }

            })
            start()
        }
    }

    private fun playHideAnimation() {
        val bgAnim = ObjectAnimator.ofPropertyValuesHolder(loadingBgView, PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)).setDuration(150)
        // The background waits 100 ms after the character finishes shrinking, so the whole hide
        // takes 250 + 100 + 150 = 500 ms.
        bgAnim.startDelay = 100
        val charAnim = ObjectAnimator.ofPropertyValuesHolder(loadingIv, PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)).setDuration(250)
        resetAnimatorSet()
        animatorSet?.apply {
            playSequentially(charAnim, bgAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    showCharacter(frameArrayIds[advanceCharacterIndex()])
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
            start()
        }
    }

    private fun startFrameAnimation(frameArrayId: Int) {
        if (detached) return
        // Inside also, frameAnimation still refers to the previous animation, so the old one is
        // destroyed before the new one is stored; a null result from createAnim leaves no listener
        // attached.
        frameAnimation = AnimationsContainer.createAnim(loadingIv, frameArrayId, 8).also {
            frameAnimation?.destroy()
            frameAnimation = it
            it?.setAnimationListener(object : AnimationsContainer.OnAnimationListener {
                override fun onUpdate(resourceId: Int, bitmap: Bitmap?) {}
                override fun onAnimationRepeat() {}
                override fun AnimationStopped() {
                    playHideAnimation()
                }
            })
        }
        // One-shot, so the animation stops after a single pass and its AnimationStopped callback
        // drives the next hide-then-show step.
        frameAnimation?.setOneshot(true)
        frameAnimation?.start()
    }

    fun hide() {
        if (View.GONE == visibility) return
        visibility = View.GONE
        frameAnimation?.stop()
        // Pausing fires no end callback, so the hide sequence does not go on to showCharacter.
        animatorSet?.pause()
        // The next memory-limited show displays a newly picked static character.
        randomizeDefaultIndex()
    }

    private fun resetAnimatorSet() {
        // Listeners are removed first because AnimatorSet.cancel also reports the end to its
        // listeners, which during a hide sequence would call showCharacter.
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
    }

    private fun updateDots() {
        // Cycles "." to ".." to "..." and back to "."; the initial empty text becomes ".".
        dotText = if ("..." == dotText) "." else "$dotText."
        loadingDotTv.text = dotText
        // Reposts itself through dotRunnable; only onDetachedFromWindow removes the pending
        // callback.
        loadingDotTv.postDelayed(dotRunnable, 700)
    }

    override fun onDetachedFromWindow() {
        loadingDotTv.removeCallbacks(dotRunnable)
        detached = true
        // Same listener-first order as resetAnimatorSet, so this cancel cannot trigger
        // showCharacter on a detached view.
        animatorSet?.removeAllListeners()
        animatorSet?.cancel()
        animatorSet = null
        frameAnimation?.destroy()
        frameAnimation = null
        super.onDetachedFromWindow()
    }
}
