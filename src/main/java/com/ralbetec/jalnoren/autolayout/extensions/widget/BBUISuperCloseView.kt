/*
 * Builds a close button from XML attributes: the constructor inflates the child views, reads
 * attributes through property setters that update those views, then draws the rounded background.
 * closeType chooses whether the icon or the countdown text is shown, and only icon mode forwards
 * clicks to clickAction. The countdown uses a CountdownTimer that startCountdown recreates each
 * time: restartCountdown begins from countdownTime, and resumeCountdown from
 * remainingCountdownTime, which each tick updates. Setting closeType, calling stopCountdown or
 * detaching the view cancels the running timer.
 */
package com.ralbetec.jalnoren.autolayout.extensions.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ralbetec.jalnoren.autolayout.extensions.R
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder
import com.ralbetec.jalnoren.autolayout.extensions.utils.CountdownTimer
import com.superdo.magina.autolayout.util.AutoSizeUtil
import com.superdo.magina.autolayout.widget.AutoFrameLayout
import com.superdo.magina.autolayout.widget.AutoLinearLayout
import com.superdo.magina.autolayout.widget.AutoTextView

/**
 * Close button that shows either an icon or a countdown text. Its background shape is built at
 * construction and again when radiusArray or solid changes.
 */
class BBUISuperCloseView : AutoFrameLayout {

    companion object {

        ///关闭图标默认大小
        private const val DEFAULT_IMAGE_WIDTH = 20f
        private const val DEFAULT_IMAGE_HEIGHT = 20f

        ///出现关闭的默认时长
        private const val DEFAULT_COUNTDOWN_TIME = 5L

        ///倒计时默认字体大小
        private const val DEFAULT_COUNTDOWN_TEXT_SIZE = 48f
        ///倒计时默认字体颜色
        private const val DEFAULT_COUNTDOWN_TEXT_COLOR = Color.BLACK

        ///默认填充颜色
        private const val DEFAULT_SOLID = Color.WHITE
    }

    /**
     * 关闭动作
     */
    var clickAction: (()->Unit)?= null

    /**
     * 倒计时时长
     */
    var countdownTime = DEFAULT_COUNTDOWN_TIME

    /**
     * The value resumeCountdown continues from. It starts as the attribute countdown time, follows
     * each tick, and is reset to 0 when a non-positive countdown is started.
     */
    var remainingCountdownTime = 0L

    /**
     * 关闭类型：图片或文本
     */
    var closeType = CloseType.IMAGE
        set(value) {
            field = value
            // Refreshes the chosen child from the current size, color, time and drawable fields,
            // so those must be set before closeType. Any value other than TEXT or IMAGE is stored
            // but leaves visibility unchanged.
            when (value) {
                CloseType.TEXT -> {
                    updateTextView()
                    textView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                }
                CloseType.IMAGE -> {
                    updateImage()
                    textView.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                }
                else -> {}
            }
            // Runs on every assignment, even when the type is unchanged, so a running countdown
            // must be started again afterwards.
            cancelTimer()
        }

    /**
     * 做为关闭按钮的图标
     */
    private var closeDrawable: Drawable? = null
    private var imageWidth = DEFAULT_IMAGE_WIDTH
    private var imageHeight = DEFAULT_IMAGE_HEIGHT

    /**
     * 倒计时文字
     */
    private var countdownTextSize = DEFAULT_COUNTDOWN_TEXT_SIZE
    private var countdownTextColor = DEFAULT_COUNTDOWN_TEXT_COLOR

    /**
     * 设置椭圆弧度
     */
    var radiusArray: FloatArray = floatArrayOf(0f,0f,0f,0f)
        set(value) {
            // For FloatArray, != compares references. Assigning a new array therefore always
            // rebuilds the background, while editing the current array in place does not.
            if(field != value){
                field = value
                setupBackground()
            }
        }

    /**
     * 填充色
     */
    var solid = DEFAULT_SOLID
        set(value) {
            // Only a different color rebuilds here; the unconditional build in init covers an
            // attribute color equal to the default.
            if(field != value){
                field = value
                setupBackground()
            }
        }

    /**
     * 关闭文字和图标布局父容器
     */
    private lateinit var parentLayout: AutoLinearLayout
    /**
     * 放置关闭按钮图标ImageView
     */
    private lateinit var imageView: ImageView
    /**
     * 放置文字AutoTextView
     */
    private lateinit var textView: AutoTextView

    /**
     * 类型定义
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class CloseType {
        /**
         * These are plain ints and closeType accepts any int. Only TEXT and IMAGE are acted on by
         * the setter and by the click handler.
         */
        companion object {
            const val TEXT = 0x01
            const val IMAGE = 0x10
        }
    }

    private val mContext: Context
    private val mAttrs: AttributeSet?
    private val mDefStyleAttr: Int

    @JvmOverloads
    constructor(mContext: Context, mAttrs: AttributeSet? = null, mDefStyleAttr: Int = 0) : super(mContext, mAttrs, mDefStyleAttr) {
        this.mContext = mContext
        this.mAttrs = mAttrs
        this.mDefStyleAttr = mDefStyleAttr
        // Inflating with this view as parent attaches the layout to it, so the lookups below
        // search this view's own tree.
        val root = View.inflate(mContext, R.layout.bbui_super_close_view, this)
        //控件初始化
        root.run {
            parentLayout = findViewById(R.id.parentFl)
            imageView = findViewById(R.id.iv)
            textView = findViewById(R.id.tv)
        }
        // Must follow the lookups, because the setters run while reading attributes touch the
        // lateinit views.
        init()
    }

    /**
     * Null before the first start, after a non-positive start and after detach. After cancelTimer
     * it stays set but stopped.
     */
    private var countdownTimer: CountdownTimer? = null

    /**
     * On countdown
     */
    var countdownOverAction: (()->Unit)? = null

    /**
     * Start countdown
     *
     * @param time
     */
    private fun startCountdown(time: Long){
        // A zero or negative time ends at once: the text shows 0, the timer is dropped and
        // countdownOverAction fires synchronously. A resume with remainingCountdownTime 0
        // therefore reports the end without ticking.
        if(time <= 0){
            textView.text = "0"
            remainingCountdownTime = 0
            countdownTimer?.cancel()
            countdownTimer = null
            countdownOverAction?.invoke()
            return
        }
        countdownTimer?.cancel()
        // Only creates and wires the timer, and callers start it. If create returns null,
        // countdownTimer becomes null and the caller's start call does nothing.
        countdownTimer = CountdownTimer.create(time)?.apply {
            setOnCountListener(object : CountdownTimer.CountListener {
                override fun onCount(day: Long, hour: Long, minute: Long, second: Float) {
                    // Posted so the text is changed on the view's thread. remainingCountdownTime
                    // keeps whole seconds: 3.7 shows "3.7" and stores 3.
                    post {
                        //更新倒计时
                        textView.text = "$second"
                        remainingCountdownTime = second.toLong()
                    }
                }

                // Unlike onCount, this is not posted to the view, so countdownOverAction runs
                // directly inside the timer's callback.
                override fun onFinish() {
                    countdownOverAction?.invoke()
                }
            })
        }
    }

    /**
     * Update image
     */
    private fun updateImage() {
        imageView.run {
            layoutParams?.run {
                // Sizes are scaled through AutoSizeUtil and applied only when the image already
                // has layout params. A null closeDrawable keeps the current image.
                width = AutoSizeUtil.scaleSizeFloat(imageWidth).toInt()
                height = AutoSizeUtil.scaleSizeFloat(imageHeight).toInt()
            }
            closeDrawable?.run {
                imageView.setImageDrawable(this)
            }
        }
    }

    /**
     * Update text view
     */
    private fun updateTextView() {
        textView.run {
            setUnitTextSize(countdownTextSize)
            setTextColor(countdownTextColor)
            // Shows the full countdownTime, not the remaining time, so switching to TEXT displays
            // the starting number until the next tick.
            text = "$countdownTime"
        }
    }

    /**
     * init
     */
    private fun init() {
        //读取控件属性
        readAttributes()
        //设置背景
        setupBackground()
    }

    /**
     * Setup background
     */
    private fun setupBackground() {

        // Reads indices 0 to 3 of radiusArray, so the array must hold at least four values.
        ShapeBuilder.newBuilder()
            .radius(
                radiusArray[0],
                radiusArray[1],
                radiusArray[2],
                radiusArray[3])
            .solid(solid)
            .into(parentLayout)

        // Registered again on each rebuild; the new listener replaces the old one, so a click
        // reaches onCloseClicked once.
        setOnClickListener(::onCloseClicked)
    }

    /**
     * Read attributes
     */
    private fun readAttributes() {
        val mainArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.BBUISuperCloseView)
        if (mainArray != null) {
            //读取宽高大小
            parentLayout.context?.obtainStyledAttributes(mAttrs, R.styleable.AutoView)?.run {
                // Width and height default to 20 each and are scaled before being set on the inner
                // container.
                val width = getInt(R.styleable.AutoView_auto_width, 20)
                val height = getInt(R.styleable.AutoView_auto_height, 20)
                recycle()

                parentLayout.layoutParams?.run {
                    this.width = AutoSizeUtil.scaleSize(width).toInt()
                    this.height = AutoSizeUtil.scaleSize(height).toInt()
                }
            }
            //圆角大小
            var radius = floatArrayOf(0f, 0f, 0f, 0f)
            context?.obtainStyledAttributes(mAttrs, R.styleable.BBUI)?.run {
                // bbui_radius sets all four corners. Otherwise indices 1 and 3 take the vertical
                // or top/bottom values, and indices 0 and 2 take the horizontal or left/right
                // values. For example, vertical 8 and left 2 with no right give [2, 8, 0, 8].
                if (hasValue(R.styleable.BBUI_bbui_radius)) {
                    val value = getFloat(R.styleable.BBUI_bbui_radius, 0f)
                    radius = floatArrayOf(value, value, value, value)
                } else {
                    if (hasValue(R.styleable.BBUI_bbui_radius_vertical)) {
                        radius[1] = getFloat(R.styleable.BBUI_bbui_radius_vertical, 0f)
                        radius[3] = radius[1]
                    } else {
                        radius[1] = getFloat(R.styleable.BBUI_bbui_radius_top, 0f)
                        radius[3] = getFloat(R.styleable.BBUI_bbui_radius_bottom, 0f)
                    }
                    if (hasValue(R.styleable.BBUI_bbui_radius_horizontal)) {
                        radius[0] = getFloat(R.styleable.BBUI_bbui_radius_horizontal, 0f)
                        radius[2] = radius[0]
                    } else {
                        radius[0] = getFloat(R.styleable.BBUI_bbui_radius_left, 0f)
                        radius[2] = getFloat(R.styleable.BBUI_bbui_radius_right, 0f)
                    }
                }
                recycle()
            }
            // A new array, so the setter rebuilds the background here.
            radiusArray = radius
            //填充颜色
            solid = mainArray.getColor(R.styleable.BBUISuperCloseView_bbui_solid, DEFAULT_SOLID)
            //关闭图标大小
            imageWidth = mainArray.getFloat(R.styleable.BBUISuperCloseView_bbui_colose_image_width, DEFAULT_IMAGE_WIDTH)
            imageHeight = mainArray.getFloat(R.styleable.BBUISuperCloseView_bbui_colose_image_height, DEFAULT_IMAGE_HEIGHT)

            //关闭图标
            closeDrawable = mainArray.getDrawable(R.styleable.BBUISuperCloseView_bbui_colose_image_drawable)

            //倒计时文字大小
            countdownTextSize = mainArray.getFloat(R.styleable.BBUISuperCloseView_bbui_countdown_text_size, DEFAULT_COUNTDOWN_TEXT_SIZE)
            //倒计时文字颜色
            countdownTextColor = mainArray.getColor(R.styleable.BBUISuperCloseView_bbui_countdown_text_color, DEFAULT_COUNTDOWN_TEXT_COLOR)
            //倒计时时长
            remainingCountdownTime = mainArray.getInt(R.styleable.BBUISuperCloseView_bbui_countdown_time, DEFAULT_COUNTDOWN_TIME.toInt()).toLong()
            // Both fields come from the same attribute, so the first resume and the first restart
            // count from the same value.
            countdownTime = remainingCountdownTime
            //关闭类型
            closeType = mainArray.getInt(R.styleable.BBUISuperCloseView_bbui_close_type, CloseType.IMAGE)

            // closeType was assigned after the size, color, time and drawable fields above,
            // because its setter reads them.
            mainArray.recycle()
        }
    }

    /**
     * Stop countdown
     */
    fun stopCountdown(){
        cancelTimer()
    }

    /**
     * Keep countdown
     */
    fun resumeCountdown(){
        // Builds a fresh timer from remainingCountdownTime instead of restarting the cancelled
        // one.
        startCountdown(remainingCountdownTime)
        countdownTimer?.start()
    }

    fun restartCountdown(){
        // Always counts from countdownTime, whatever is left of an earlier run.
        startCountdown(countdownTime)
        countdownTimer?.start()
    }

    /**
     * cancel timer
     */
    fun cancelTimer(){
        // Stops the timer but keeps it and remainingCountdownTime, so resumeCountdown can continue
        // from the last tick.
        countdownTimer?.cancel()
    }

    override fun onDetachedFromWindow() {
        // Drops the timer so that a resume or restart after reattaching builds a new one.
        if(countdownTimer != null){
            countdownTimer?.cancel()
        }
        countdownTimer = null
        super.onDetachedFromWindow()
    }

    /**
     * on close clicked
     *
     * @param view
     */
    private fun onCloseClicked(view: View?) {
        // In TEXT mode clicks are ignored, so the view closes by click only while the icon is
        // shown.
        if(closeType == CloseType.IMAGE){
            clickAction?.invoke()
        }
    }
}
