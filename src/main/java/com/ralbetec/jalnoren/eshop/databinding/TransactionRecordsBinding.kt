/*
 * Inflates the transaction_records layout without a parent and looks up its five views once, so
 * callers use fields instead of repeated findViewById calls.
 */
package com.ralbetec.jalnoren.eshop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.page.shop.view.LoadingLayout
import com.ralbetec.jalnoren.eshop.widget.StateView

/**
 * View binding of layout transaction_records, written by hand as no binding compiler runs here.
 */
class TransactionRecordsBinding private constructor(val root: FrameLayout) {
    /**
     * These lookups run during construction, so a missing id fails there rather than at first use.
     */
    val backButton: TextView = root.findViewById(R.id.backButton)
    val titleBar: View = root.findViewById(R.id.titleBar)
    val recordList: RecyclerView = root.findViewById(R.id.recordList)
    val stateView: StateView = root.findViewById(R.id.stateView)
    val loadingView: LoadingLayout = root.findViewById(R.id.loadingView)

    companion object {
        // The cast requires the layout's root to be a FrameLayout. With no parent, the caller must
        // attach root itself.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TransactionRecordsBinding =
            TransactionRecordsBinding(inflater.inflate(R.layout.transaction_records, null, false) as FrameLayout)
    }
}
