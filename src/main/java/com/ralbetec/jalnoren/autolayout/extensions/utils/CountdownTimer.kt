package com.ralbetec.jalnoren.autolayout.extensions.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main looper: reports the time left every tenth of a second (first at start,
 * last at zero), then finishes.
 */
class CountdownTimer private constructor(private val millis: Long) {

    interface CountListener {
        fun onCount(day: Long, hour: Long, minute: Long, second: Float)
        fun onFinish()
    }

    companion object {
        private const val INTERVAL = 100L
        private const val MINUTE = 60_000L
        private const val HOUR = 60 * MINUTE
        private const val DAY = 24 * HOUR

        /**
         * A timer of [seconds], or null when there is no time to count.
         */
        @JvmStatic
        fun create(seconds: Long): CountdownTimer? = if (seconds > 0) CountdownTimer(seconds * 1000) else null
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountListener? = null
    private var deadline = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = deadline - SystemClock.uptimeMillis()
            if (left <= 0) {
                listener?.onCount(0, 0, 0, 0f)
                listener?.onFinish()
                return
            }
            // The time shown is rounded up to a whole tick; the next tick comes when it goes down.
            val shown = (left + INTERVAL - 1) / INTERVAL * INTERVAL
            listener?.onCount(shown / DAY, shown % DAY / HOUR, shown % HOUR / MINUTE, shown % MINUTE / 1000f)
            handler.postDelayed(this, left - (shown - INTERVAL))
        }
    }

    fun setOnCountListener(listener: CountListener) {
        this.listener = listener
    }

    fun start() {
        cancel()
        deadline = SystemClock.uptimeMillis() + millis
        handler.post(tick)
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
