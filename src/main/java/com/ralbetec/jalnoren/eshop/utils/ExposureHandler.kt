package com.ralbetec.jalnoren.eshop.utils

/**
 * Decides when a view counts as exposed: attached, visible and in a focused window. It then calls
 * [onExposed] once, and again only after [refreshData] while the view is still (or again) seen.
 */
class ExposureHandler(private val onExposed: () -> Unit) {
    private var attached = false
    private var visible = false
    private var windowFocus = false
    private var exposed = false

    /** Android sends no focus change to a view attached to an already focused window. */
    fun onAttachedToWindow(hasWindowFocus: Boolean) {
        attached = true
        windowFocus = hasWindowFocus
        check()
    }

    fun onDetachedFromWindow() {
        attached = false
    }

    fun onVisibilityAggregated(isVisible: Boolean) {
        visible = isVisible
        check()
    }

    fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        windowFocus = hasWindowFocus
        check()
    }

    fun refreshData() {
        exposed = false
        check()
    }

    private fun check() {
        if (attached && visible && windowFocus && !exposed) {
            exposed = true
            onExposed()
        }
    }
}
