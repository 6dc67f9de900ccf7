package com.jalnoren.plugin.parentcenter.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A parent-centre fragment with its view [V] and presenter [P]. The subclass sets its layout in
 * onCreate with [setContentView] (inflated into [holderFrame], the fragment's view) and then calls
 * [initializationData], which makes the presenter and calls [initViews].
 */
abstract class BaseFragment<V, P : Any> : Fragment() {

    lateinit var holderFrame: FrameLayout

    lateinit var presenter: P

    fun setContentView(layoutResID: Int) {
        holderFrame = FrameLayout(activity)
        LayoutInflater.from(activity).inflate(layoutResID, holderFrame, true)
    }

    fun initializationData() {
        initPresenter()?.let { presenter = it }
        initViews()
    }

    abstract fun initViews()

    abstract fun initPresenter(): P?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        holderFrame
}
