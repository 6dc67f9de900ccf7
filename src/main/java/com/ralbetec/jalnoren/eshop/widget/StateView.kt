package com.ralbetec.jalnoren.eshop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetec.jalnoren.eshop.R

/**
 * Shows a page's error state (message and a retry button) or its empty state (message only) in
 * place of the content. Hidden until one of them is shown.
 */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val messageTv = TextView(context)
    private val retryButton = Button(context)
    private var onRetry: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        messageTv.textSize = 18f
        messageTv.setTextColor(context.getColor(R.color.eshop_records_text))
        addView(messageTv)
        retryButton.setText(R.string.eshop_state_retry)
        retryButton.setOnClickListener { onRetry?.invoke() }
        addView(retryButton)
        reset()
    }

    fun setOnRetryListener(listener: () -> Unit) {
        onRetry = listener
    }

    fun showError() {
        show(R.string.eshop_state_error, true)
    }

    fun showEmpty() {
        show(R.string.eshop_state_empty, false)
    }

    /** Back to the hidden state. */
    fun reset() {
        visibility = View.GONE
    }

    private fun show(messageId: Int, retry: Boolean) {
        messageTv.setText(messageId)
        retryButton.visibility = if (retry) View.VISIBLE else View.GONE
        visibility = View.VISIBLE
    }
}
