/*
 * Base for goods item views that reports an exposure event once a bound item is seen on screen.
 * The view forwards its attach, detach, aggregated visibility and window focus callbacks to an
 * ExposureHandler, which calls recordExposure when it judges the item exposed. recordExposure
 * needs goodsData, so bindData must run first. It sends the event to two analytics managers and
 * then calls the subclass hook onExposed.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.content.Context
import android.util.AttributeSet
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager
import com.ralbetec.jalnoren.eshop.bean.SharjahEvent
import com.ralbetec.jalnoren.eshop.manager.GoodsExposureManager
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.eshop.utils.EshopLogUtil
import com.ralbetec.jalnoren.eshop.utils.ExposureHandler
import com.superdo.magina.autolayout.widget.AutoFrameLayout

abstract class BaseGoodsItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AutoFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Subclasses override placement and source to tag the exposure event; by default both are
     * empty strings.
     */
    open val placement: String
        get() = ""
    open val source: String
        get() = ""
    protected var goodsData: GoodsData? = null
        private set
    /**
     * Created on first use, which is the first forwarded lifecycle callback or a call to
     * refreshRecord.
     */
    private val exposureHandler: ExposureHandler by lazy { ExposureHandler { recordExposure() } }

    abstract fun onExposed()

    /**
     * 触发曝光
     */
    private fun recordExposure() {
        // Before bindData there is no data, and nothing is recorded.
        val data = goodsData ?: return

        // A null result from checkExposure skips both recordings and onExposed.
        if (GoodsExposureManager.checkExposure(data.goodsId) == null) return
        val event = SharjahEvent.CREATE.showV2(
            data.productPlace,
            data.goodsId, data.goodsName, data.style, placement, source
        )
        SharjahEventManager.get().recordHomePageShow(event)
        EshopAioManager.recordHomePageExpo(data.aioInfo)

        onExposed()
    }

    /**
     * 刷新记录
     */
    protected fun refreshRecord() {
        EshopLogUtil.d("刷新", "resetRecord")
        exposureHandler.refreshData()
    }

    /**
     * Subclasses that override this must call super, since goodsData can only be set here and
     * recordExposure depends on it.
     */
    protected open fun bindData(data: GoodsData) {
        this.goodsData = data
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        exposureHandler.onAttachedToWindow(hasWindowFocus())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        exposureHandler.onDetachedFromWindow()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        exposureHandler.onVisibilityAggregated(isVisible)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        exposureHandler.onWindowFocusChanged(hasWindowFocus)
    }

}
