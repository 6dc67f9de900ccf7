/*
 * Builds one shop goods card. The secondary constructor stores the goods data, the pay data
 * PayDataFactory returns for it, and the action handler. It then loads the image, wires the clicks
 * and binds prices and title. bindData copies local pay prices into the goods data. When the shop
 * callback asks for it, bindData also fetches product info for the SKU and in-app product ID
 * before choosing the title and price tag. bindTitle ends in refreshState, which asks the handler
 * for an integer state and redraws the button and tag to match. While attached, the view listens
 * for RxBus HOME_REFRESH_ACTION events that reload pay data, the image, the state or other goods
 * in the same modules; the subscription is dropped on detach.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.ralbetec.jalnoren.autolayout.widget.AutoStrokeTextView
import com.ralbetec.jalnoren.base.AppContext
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager
import com.ralbetec.jalnoren.eshop.bean.EshopComInfoBean
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.bean.EshopStateUiBean
import com.ralbetec.jalnoren.eshop.data.factory.PayDataFactory
import com.ralbetec.jalnoren.eshop.freetry.FreeTryManager
import com.ralbetec.jalnoren.eshop.freetry.interfaces.FreeTryInfo
import com.ralbetec.jalnoren.eshop.manager.ButtonStateManager
import com.ralbetec.jalnoren.eshop.manager.GoodsExposureManager
import com.ralbetec.jalnoren.eshop.manager.GoodsImageLoader
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsActionHandler
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsConfig
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.page.shop.bean.GoodsData
import com.ralbetec.jalnoren.eshop.utils.EshopLogUtil
import com.ralbetec.jalnoren.eshop.utils.TimeUtil
import com.ralbetec.jalnoren.eshop.utils.UIUtils
import com.ralbetec.jalnoren.utils.LanguageUtil
import com.ralbetec.jalnoren.utils.RxBus
import com.superdo.magina.autolayout.AutoLayout
import com.superdo.magina.autolayout.util.LayoutUtil
import com.superdo.magina.autolayout.widget.AutoFrameLayout

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 商品项视图
 * 使用 [GoodsActionHandler] 处理按钮操作
 */
class GoodsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseGoodsItemView(context, attrs, defStyleAttr) {

    private val logTag: String = "GoodsItemView"

    /**
     * Lets refreshState's module refresh for state 3 run once. It is cleared after that refresh
     * fires, and also by loadPayData whenever the pay data's originGoodsType is 1.
     */
    var needUnlockEvent = true
    var isFreeTryVisible = false
    /**
     * Set by refreshButton in state 6 from FreeTryManager. applyTag reads it to decide whether to
     * show the free-try tag, and source reads its status.
     */
    var freeTry: FreeTryInfo? = null

    /**
     * The last state drawn. The button click, placement and source read it at the time they are
     * used, so they follow the newest refresh.
     */
    private var currentState = -1
    /**
     * Reentry guard so a refresh started from inside refreshButton or applyTag does not redraw on
     * top of the one in progress.
     */
    private var refreshing = false
    /**
     * Non-null only while registered; registerRefreshSubscription uses it to avoid subscribing
     * twice.
     */
    private var subscription: Subscription? = null
    /**
     * Set true by ImageLoadHandler after a successful load, after which loadImage returns at once.
     * A network-change reload therefore only retries images that have not loaded yet.
     */
    internal var imageLoaded = false

    private val goodsBox: AutoFrameLayout
    private val shareIcon: ImageView
    internal val goodsImage: GoodsImageView
    internal val goodsShadowImage: ImageView
    private val goodsPlaceholder: ImageView
    internal val goodsPlaceholderBox: View
    private val goodsTitle: AutoStrokeTextView
    private val goodsButton: View
    private val goodsButtonBackground: ImageView
    private val goodsButtonContent: View
    private val goodsButtonLoading: View
    private val iconPurchased: ImageView
    private val goodsPrice: AutoStrokeTextView
    private val goodsOldPrice: AutoStrokeTextView
    private val goodsTag: ImageView
    private val tvTips: AutoStrokeTextView
    private val rlRewardTips: View

    private var boundData: GoodsData? = null
    private var payDataBean: EshopPayDataBean? = null
    private var actionHandler: GoodsActionHandler? = null
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * Passed to the image load, and picks the button's bottom margin: 43 units when true, 23 when
     * false.
     */
    private var autoScaleHeight = false
    /**
     * Called with the image size once it is known; onSizeKnown reports to the image view whether
     * this listener exists.
     */
    private var sizeListener: ((Int, Int) -> Unit)? = null

    init {
        View.inflate(context, R.layout.eshop_layout_goods_item, this)
        // Children are allowed to draw outside the bounds, such as the shadow image moved 10 units
        // down below.
        clipChildren = false
        clipToPadding = false

        goodsBox = findViewById(R.id.goods_box)
        shareIcon = findViewById(R.id.share_icon)
        goodsImage = findViewById(R.id.goods_image)
        goodsShadowImage = findViewById(R.id.goods_shadow_image)
        goodsPlaceholder = findViewById(R.id.goods_placeholder)
        goodsPlaceholderBox = findViewById(R.id.goods_placeholder_box)
        goodsTitle = findViewById(R.id.goods_title)
        goodsButton = findViewById(R.id.goods_button)
        goodsButtonBackground = findViewById(R.id.goods_button_background)
        goodsButtonContent = findViewById(R.id.goods_button_content)
        goodsButtonLoading = findViewById(R.id.goods_button_loading)
        iconPurchased = findViewById(R.id.icon_purchased)
        goodsPrice = findViewById(R.id.goods_price)
        goodsOldPrice = findViewById(R.id.goods_old_price)
        goodsTag = findViewById(R.id.goods_tag)
        tvTips = findViewById(R.id.tvTips)
        rlRewardTips = findViewById(R.id.rlRewardTips)

        goodsShadowImage.translationY = AutoLayout.getUnitSize() * 10

        // For these language codes the title stays on one line; bindTitle only shrinks the text
        // size when maxLines is not 1.
        if (LanguageUtil.getLanguage() == "zh" || LanguageUtil.getLanguage() == "zht" || LanguageUtil.getLanguage() == "ja" || LanguageUtil.getLanguage() == "ko") {
            goodsTitle.maxLines = 1
        }
    }

    /**
     * 绑定商品数据
     *
     * @param data 商品数据
     * @param config 配置信息
     */
    constructor(
        context: Context,
        data: GoodsData,
        config: GoodsConfig?,
        actionHandler: GoodsActionHandler?,
        autoScaleHeight: Boolean = false,
        sizeListener: ((Int, Int) -> Unit)? = null
    ) : this(context) {
        // boundData and payDataBean must be set before the three calls below, because getModuleId,
        // getVersion and refreshState read them. The pay data may be null, in which case bindData
        // keeps the prices in the goods data.
        boundData = data
        payDataBean = PayDataFactory.get().create().getPayData(data.goodsId)
        this.actionHandler = actionHandler
        itemWidth = config?.getItemWidth() ?: 0
        itemHeight = config?.getItemHeight() ?: 0
        this.autoScaleHeight = autoScaleHeight
        this.sizeListener = sizeListener

        // The order here: the image starts loading first, the click listeners capture data, and
        // bindData finally resolves the state through bindTitle.
        loadImage(data)
        bindClickListeners(data)
        bindData(data)
    }

    private fun getModuleId(): String{
        // Empty when no data is bound; this is what the button click passes as the module ID.
        return boundData?.moduleId ?: ""
    }

    private fun getModuleIdList():List<String>{
        return listOf(getModuleId())
    }

    private fun getVersion(): String {
        // Defaults to "0" when no data is bound; refreshState passes it to resolveState.
        return boundData?.version ?: "0"
    }

    override fun bindData(data: GoodsData) {
        super.bindData(data)

        try {
            // Local pay prices overwrite the prices in boundData. In the secondary constructor
            // this is the same object as data, so the store prices are replaced before any remote
            // lookup. A failure here is logged and binding continues.
            val payInfo = payDataBean
            if (payInfo != null) {
                boundData?.originPrice = payInfo.originPrice
                boundData?.price = payInfo.price
                boundData?.priceTag(payInfo.currencyCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no shop callback, or when reloadPayInfo is false, the title falls back to the goods
        // name with no remote lookup.
        ShopManager.callback?.let { callback ->
            if (callback.reloadPayInfo()) {
                // The button shows its loading view until product info arrives.
                goodsButtonContent.visibility = View.GONE
                goodsButtonLoading.visibility = View.VISIBLE

                // The button is set to the short width while loading. For example, with a unit
                // size of 1.5 it becomes 559 pixels, and the bottom margin becomes 64 pixels (43
                // units) or 34 pixels (23 units).
                val btnWidth = (AutoLayout.getUnitSize() * 373).toInt()
                val offsetY = if (autoScaleHeight) 43 else 23
                val params = goodsButton.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, 0, 0, (AutoLayout.getUnitSize() * offsetY).toInt())
                UIUtils.setViewWidth(goodsButton, btnWidth)
                UIUtils.setViewWidth(goodsButtonBackground, btnWidth)
                goodsButtonBackground.setImageResource(R.drawable.eshop_goods_item_button_short)

                val sku = payDataBean?.sku
                val inAppProductID = getInAppProductId()
                val skuList = mutableListOf<String>()
                // The lookup list holds the SKU and the in-app product ID, without duplicates or
                // empties. SKU "a" and ID "b" give [a, b]; equal values give [a]; an empty SKU
                // with ID "b" gives [b].
                if (!TextUtils.isEmpty(sku)) skuList.add(sku!!)
                if (!TextUtils.equals(sku, inAppProductID) && !TextUtils.isEmpty(inAppProductID)) {
                    skuList.add(inAppProductID)
                }
                EshopLogUtil.d(logTag, JsonUtil.toJson(skuList))
                callback.getComProductInfo(skuList) { productMap ->
                    val productStr = productMap[sku]
                    val inAppProductStr = productMap[inAppProductID]
                    // With no product info for the SKU, the title falls back to the goods name.
                    // Outside the international app the button content is restored. In the
                    // international app the loading view stays shown.
                    if (TextUtils.isEmpty(productStr)) {
                        if (!ShopManager.isInternationalApp()) {
                            goodsButtonContent.visibility = View.VISIBLE
                            goodsButtonLoading.visibility = View.GONE
                        }
                        bindTitle(data, "")
                        return@getComProductInfo
                    }
                    val productInfo = JsonUtil.fromJson(productStr, EshopComInfoBean::class.java)

                    val inAppProductInfo = if (TextUtils.isEmpty(inAppProductStr)) null else {
                        JsonUtil.fromJson(inAppProductStr, EshopComInfoBean::class.java)
                    }
                    // The product's own price tag wins. Otherwise the international app parses one
                    // from the product price, and the domestic app uses the currency string
                    // resource.
                    val priceTag = if (productInfo.priceTag.isNotBlank()) {
                        productInfo.priceTag
                    } else {
                        if (ShopManager.isInternationalApp()) {
                            data.parsePriceTag(productInfo.price)
                        } else {
                            AppContext.get().getString(R.string.eshop_price_unit)
                        }
                    }
                    data.priceTag(priceTag)
                    // The international app formats the original price from priceAmountMicros,
                    // while the domestic app copies originPrice directly.
                    if (ShopManager.isInternationalApp()) {
                        data.setFormatOriginPrice(productInfo.priceAmountMicros)
                        data.price = productInfo.price
                    } else {
                        data.originPrice = productInfo.originPrice
                        data.price = productInfo.price
                    }
                    goodsButtonContent.visibility = View.VISIBLE
                    goodsButtonLoading.visibility = View.GONE

                    // Title choice: in the international app a non-blank pay goods name wins.
                    // Otherwise the in-app product name is used, then the SKU product name, then
                    // empty, which bindTitle replaces with data.goodsName.
                    var title: String? = ""
                    val goodsName=payDataBean?.goodsName?.trim()
                    if(!TextUtils.isEmpty(goodsName) && ShopManager.isInternationalApp()){
                        title= payDataBean?.goodsName
                    }else{
                        val inAppTitle=inAppProductInfo?.name
                        title = if(TextUtils.isEmpty(inAppTitle)){
                            if (!TextUtils.isEmpty(productInfo.name)){
                                productInfo.name
                            }else{""}}else{inAppTitle}
                    }
                    bindTitle(data,title)
                }
            } else {
                bindTitle(data, "")
            }
        } ?: bindTitle(data, "")
    }

    private fun bindTitle(data: GoodsData,name:String?){
        var titleName=name
        if(TextUtils.isEmpty(name)){
            titleName=data.goodsName
        }
        val text = titleName!!
        // Posted so measuredWidth holds the laid-out width before the fit check.
        goodsTitle.post {
            if (goodsTitle.maxLines != 1) {
                // If the title at text size 36 is wider than the view, it drops to size 28.
                // Single-line titles are never shrunk.
                val textSize = LayoutUtil.getTextSize(36)
                val realTitleWidth = UIUtils.calculateTextWidth(text, textSize)
                if (realTitleWidth.toInt() > goodsTitle.measuredWidth) {
                    goodsTitle.setTextUnitSize(28)
                }
            }

            goodsTitle.setStrokeText(text)
        }

        // Forces a redraw even if the state is unchanged, so prices just written into the goods
        // data reach the button.
        refreshState(false)
    }

    private fun getInAppProductId(): String {
        return boundData?.inAppProductID.orEmpty()
    }

    /**
     * 加载商品图片
     */
    private fun loadImage(data: GoodsData) {
        // Once a bitmap has loaded, later calls (for example from network-change events) do
        // nothing.
        if (imageLoaded) {
            return
        }

        val placeholderSrc =
            if (ShopManager.isInternationalApp()) R.drawable.eshop_overseas_placeholder else R.drawable.eshop_inland_placeholder

        val goodsImageUrl = data.goodsImage
        val handler = ImageLoadHandler(goodsImageUrl, this)
        goodsPlaceholder.setImageResource(placeholderSrc)
        goodsPlaceholderBox.visibility = View.VISIBLE
        goodsShadowImage.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the image's layout space while the placeholder shows.
        goodsImage.visibility = View.INVISIBLE

        goodsImage.load(context, goodsImageUrl, autoScaleHeight, object : GoodsImageView.GoodsImageListener {
            override fun onBitmapLoaded(bitmap: Bitmap?, isCache: Boolean) {
                handler.invoke(bitmap, isCache)
            }

            override fun onLoadFailed(errorMsg: String, isCache: Boolean) {
                // Only non-cache failures are recorded, with the URL and error joined by "_".
                if (!isCache)
                    EshopAioManager.recordImageLoad(false, goodsImageUrl + "_" + errorMsg)
            }

            override fun onSizeKnown(width: Int, height: Int): Boolean {
                sizeListener?.invoke(width, height)
                return sizeListener != null
            }

            override fun onRequest() {
                EshopAioManager.recordHomeImageRequest()
            }

        })
    }

    /**
     * 绑定点击事件
     *
     * @param data 商品数据
     */
    private fun bindClickListeners(data: GoodsData) {
        ViewCompat.setTransitionName(shareIcon, "shareIcon")
        goodsButton.setOnClickListener {
            // The current state and pay data are read at click time, not captured at bind time.
            actionHandler?.onButtonClick(currentState, payDataBean, getModuleId(), data, placement, source)
        }

        UIUtils.setButtonAni(goodsBox)
        goodsBox.setOnClickListener {
            actionHandler?.onShareClick(currentState, "", data, shareIcon)
        }
    }

    /**
     * 刷新状态
     *
     * @param onlyIfChanged 为 true 时仅在状态变化时刷新
     */
    private fun refreshState(onlyIfChanged: Boolean = true) {
        // With no action handler no state can be resolved, so the button and tag are never
        // redrawn.
        val handler = actionHandler ?: return
        val version = getVersion()
        // isLimitFree is treated as false when there is no pay data.
        val state = handler.resolveState(
            version,
            payDataBean?.isLimitFree ?: false,
            payDataBean
        )

        // With onlyIfChanged false the button and tag are redrawn even when the state is unchanged.
        // With true, an unchanged state is skipped. currentState starts at -1, so the first pass
        // always redraws.
        if (!onlyIfChanged || state != currentState) {
            if (!refreshing) {
                // The state is stored before drawing, because updateButtonPrice reads currentState
                // to pick the old-price text. finally resets the guard even if drawing throws.
                try {
                    refreshing = true
                    currentState = state
                    refreshButton(currentState)
                    applyTag(currentState, goodsData)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    refreshing = false
                }
            }
        }

        // In the international app, in state 3, pay data with originGoodsType 1 triggers one
        // refreshModuleList call, which updates the other goods in its modules; needUnlockEvent
        // then stops it from repeating.
        if (ShopManager.isInternationalApp() && currentState == 3) {
            payDataBean?.takeIf { it.originGoodsType == 1 }?.takeIf { needUnlockEvent }?.run {
                EshopLogUtil.e("谷歌商品-发送解锁全部的事件", JsonUtil.toJson(payDataBean))
                EshopLogUtil.e("谷歌商品-发送解锁全部的事件", JsonUtil.toJson(payDataBean?.moduleIdList))
                refreshModuleList()
                needUnlockEvent = false
            }
        }
    }

    private fun applyTag(state: Int, data: GoodsData?) {
        data ?: return
        val isOverseas = ShopManager.isInternationalApp()
        // The tag starts hidden and each branch below shows it again. In state 1 the title's right
        // margin is 29 units; in every other state it is 160.
        goodsTag.visibility = View.GONE

        val margin = if (state != 1) 160.0f else 29.0f
        val tvTitleParams = goodsTitle.layoutParams as RelativeLayout.LayoutParams
        tvTitleParams.setMargins(LayoutUtil.getSize(29.0f), LayoutUtil.getSize(23.0f), LayoutUtil.getSize(margin), 0)

        if (state == 1) {
            val tag = GoodsData.Tag.LIMITED_TIME_FREE
            goodsTag.visibility = View.VISIBLE
            goodsTag.setImageResource(if (isOverseas) tag.iconOverseas else tag.iconInland)
        } else if (state == 6) {
            // In state 6 the free-try tag shows unless a free try was found with status -1.
            if (freeTry == null || freeTry?.status != -1) {
                val tag = GoodsData.Tag.FREE_TRY
                goodsTag.visibility = View.VISIBLE
                goodsTag.setImageResource(if (isOverseas) tag.iconOverseas else tag.iconInland)
            }
        } else if (data.tag != null) {
            val tag = data.tag ?: return
            goodsTag.visibility = View.VISIBLE
            goodsTag.setImageResource(if (ShopManager.isInternationalApp()) tag.iconOverseas else tag.iconInland)
        }
    }

    /**
     * 刷新按钮状态
     */
    private fun refreshButton(state: Int) {
        EshopLogUtil.e("refreshButton", state)
        val stateUi = ButtonStateManager.getStateUi(state)

        // The grey filter from an unavailable or fallback state is cleared so it does not persist
        // into a new state.
        goodsButtonBackground.clearColorFilter()
        // State 1 shows the old price and the remaining free days. States 2 and 3 hide the old
        // price, and state 4 shows it.
        if (state == 1) {
            goodsButton.visibility = View.VISIBLE
            iconPurchased.visibility = View.GONE
            rlRewardTips.visibility = View.GONE
            updateButtonPrice(boundData!!, stateUi, true)
            updateRemainingDays()
        } else if (state == 2 || state == 3) {
            goodsButton.visibility = View.VISIBLE
            iconPurchased.visibility = View.GONE
            rlRewardTips.visibility = View.GONE
            updateButtonPrice(boundData!!, stateUi, false)
        } else if (state == 4) {
            goodsButton.visibility = View.VISIBLE
            iconPurchased.visibility = View.GONE
            rlRewardTips.visibility = View.GONE
            updateButtonPrice(boundData!!, stateUi, true)
        } else if (state == 6) {
            goodsButton.visibility = View.VISIBLE
            iconPurchased.visibility = View.GONE
            rlRewardTips.visibility = View.GONE

            // State 6 draws from the free try's own UI data instead of stateUi. When the free try
            // is not available, the button is greyed.
            freeTry = FreeTryManager.get().findFreeTry(payDataBean?.goodId)
            freeTry?.let {
                val freeTryUi = it.getData()
                updateButtonPrice(boundData!!, freeTryUi, false)
                if (!it.isAvailable()) {
                    val cm = ColorMatrix().apply {
                        setSaturation(0f)
                    }
                    goodsButtonBackground.colorFilter = ColorMatrixColorFilter(cm)
                    goodsPrice.setStrokeColor(Color.parseColor("#818181"))
                    goodsOldPrice.setStrokeColor(Color.parseColor("#818181"))
                }
            }
        } else {
            // Any other state, including unknown ones, draws the default UI and then greys the
            // button and removes its press animation.
            updateButtonPrice(boundData!!, stateUi, true)

            goodsButton.visibility = View.VISIBLE
            iconPurchased.visibility = View.GONE
            UIUtils.setButtonAniClear(goodsButton)
            val cm = ColorMatrix().apply {
                setSaturation(0f)
            }
            goodsButtonBackground.colorFilter = ColorMatrixColorFilter(cm)
            goodsPrice.setStrokeColor(Color.parseColor("#818181"))
            goodsOldPrice.setStrokeColor(Color.parseColor("#818181"))
        }
    }

    /**
     * 更新按钮价格显示
     */
    private fun updateButtonPrice(data: GoodsData, stateUi: EshopStateUiBean, showOldPrice: Boolean) {
        // The state's button text replaces the price when it is not empty.
        val price = if (TextUtils.isEmpty(stateUi.btnText)) data.goodsPrice else stateUi.btnText
        goodsPrice.setStrokeText(price)
        goodsPrice.setStrokeColor(Color.parseColor(stateUi.homeTextStroke))

        // In state 1 the second text shows the current price rather than the original price.
        if (currentState == 1) {
            goodsOldPrice.setStrokeText(data.goodsPrice)
        } else {
            goodsOldPrice.setStrokeText(data.goodsOriginPrice)
        }
        goodsOldPrice.setStrokeColor(Color.parseColor(stateUi.homeTextStroke))

        val bottomOffset = if (autoScaleHeight) 43 else 23
        val params = goodsButton.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, 0, 0, (AutoLayout.getUnitSize() * bottomOffset).toInt())

        goodsOldPrice.visibility = View.GONE
        // The needed width is 80 units plus the measured price, plus the old price and 11 units
        // when the old price shows. With unit 1, a price of 112 and an old price of 100, this
        // gives 80+112+100+11 = 303, which fits the short width of 373.
        var minWidth = AutoLayout.getUnitSize() * 80 + measureText(goodsPrice)

        if (data.isShowOriginPrice && showOldPrice) {
            goodsOldPrice.visibility = View.VISIBLE
            val oldPriceWidth = measureText(goodsOldPrice)
            minWidth += oldPriceWidth + (AutoLayout.getUnitSize() * 11).toInt()
        } else {
            goodsOldPrice.visibility = View.GONE
        }
        val shortDefaultWidth = (AutoLayout.getUnitSize() * 373).toInt()
        val longDefaultWidth = (AutoLayout.getUnitSize() * 710).toInt()
        val isExceed = shortDefaultWidth < minWidth

        val changeWidth: Boolean
        // If the needed width exceeds 373 units, a broad item switches to the 710-unit button with
        // its long image. A non-broad item drops the old price and keeps the short button.
        if (isExceed && !data.isBroad) {
            goodsOldPrice.visibility = View.GONE
            changeWidth = false
        } else {
            changeWidth = isExceed
        }
        val stateBg = if (changeWidth) stateUi.homeLongImg else stateUi.homeBtnImg
        val defaultImg: Int
        if (changeWidth) {
            UIUtils.setViewWidth(goodsButton, longDefaultWidth)
            UIUtils.setViewWidth(goodsButtonBackground, longDefaultWidth)
            LayoutUtil.setViewSize(rlRewardTips, 730.0f, 0.0f)
            defaultImg = stateUi.defaultHomeLongBtn
        } else {
            UIUtils.setViewWidth(goodsButton, shortDefaultWidth)
            UIUtils.setViewWidth(goodsButtonBackground, shortDefaultWidth)
            LayoutUtil.setViewSize(rlRewardTips, 373.0f, 0.0f)
            defaultImg = stateUi.defaultHomeBtn
        }

        // A blank image URL uses the default drawable. Otherwise the URL is loaded with the
        // default as both placeholder and error image, and a load failure is only logged.
        if (stateBg.isNullOrBlank()) {
            goodsButtonBackground.setImageResource(defaultImg)
        } else {
            try {
                GoodsImageLoader.display(
                    goodsButtonBackground,
                    stateBg,
                    defaultImg,
                    defaultImg
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun measureText(text: TextView): Int {
        // Returns the text width at textSize + 1 plus 12 units of padding. It also sets the
        // TextView to that width, so measuring resizes the view.
        val buttonDefaultPadding = (AutoLayout.getUnitSize() * 12).toInt()
        val width = buttonDefaultPadding + UIUtils.calculateTextWidth(
            text.text.toString(),
            text.textSize + 1.0f
        ).toInt()
        UIUtils.setViewWidth(text, width)
        return width
    }

    private fun updateRemainingDays() {
        // Shows the remaining days until the pay data's free-config end date; the date is null
        // when there is no pay data.
        tvTips.setStrokeText(TimeUtil.getRemainingDays(payDataBean?.freeConfig?.endDate))
    }

    // ==================== 订阅事件 ====================

    /**
     * 注册刷新订阅
     */
    private fun registerRefreshSubscription() {
        // Attach can repeat, so an existing subscription is kept and nothing is redone.
        if (subscription != null) return

        // The state is refreshed before listening, so the card is current on attach.
        refreshState(true)
        subscription = RxBus.get().autoUnRegister(
            "HOME_REFRESH_ACTION",
            Action::class.java
        )
            .onBackpressureBuffer()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Action>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {}
                override fun onNext(event: Action) {
                    // Only events aimed at this goods ID or at all items ("TAG_REFRESH_ALL_ITEM")
                    // go further.
                    if (!TextUtils.equals(event.goodsId, "TAG_REFRESH_ALL_ITEM") && !TextUtils.equals(event.goodsId, boundData?.goodsId)) {
                        return
                    }
                    EshopLogUtil.e("RX-刷新数据的事件", JsonUtil.toJson(event))
                    refreshRecord()
                    if (ShopManager.isInternationalApp())
                        // In the international app, pay data is re-read before any key is handled.
                        payDataBean = PayDataFactory.get().create().getPayData(boundData?.goodsId)
                    when (event.key) {
                        "KEY_REFRESH_ITEM_STATE_AND_PRICE" -> { // 刷新支付数据
                            // Each action is posted to run after the current message, on this
                            // view's thread.
                            post {
                                loadPayData()
                            }
                        }

                        "KEY_REFRESH_ITEM_PRICE" -> {
                            post {
                                loadPayData()
                            }
                        }

                        "KEY_REFRESH_ITEM_WHEN_NET_CHANGE" -> { // 刷新图片
                            post {
                                boundData?.let { loadImage(it) }
                            }
                        }

                        "KEY_REFRESH_ITEM" -> { // 刷新状态及模块数据与价格
                            post {
                                refreshState(true)
                                // Only the directly targeted item updates its modules, which keeps
                                // a broadcast from fanning out again; a broadcast reloads pay data
                                // instead.
                                if (TextUtils.equals(event.goodsId, boundData?.goodsId)) {
                                    refreshModuleList()
                                }
                                if (TextUtils.equals(event.goodsId, "TAG_REFRESH_ALL_ITEM")) {
                                    loadPayData()
                                }
                            }
                        }

                        else -> {}
                    }
                }
            })
    }

    private fun loadPayData() {
        try {
            // Pay data is re-read, but the card is only rebound for originGoodsType 1.
            // needUnlockEvent is cleared first, so that rebind does not trigger refreshModuleList
            // again. Errors are logged and ignored.
            payDataBean = PayDataFactory.get().create().getPayData(boundData?.goodsId)
            payDataBean?.takeIf { it.originGoodsType == 1 }?.apply {
                needUnlockEvent = false
                bindData(boundData!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 注销刷新订阅
     */
    private fun unregisterRefreshSubscription() {
        // After this, a later attach can subscribe again.
        subscription?.apply {
            unsubscribe()
            subscription = null
        }
    }


    private fun refreshModuleList() {
        val payInfo = payDataBean
        // Without pay data or bound goods there is nothing to refresh, so the method logs and
        // returns.
        if (payInfo == null || boundData == null) {
            EshopLogUtil.e("支付成功回调", "refreshModuleList", "数据异常")
            return
        }
        // For a single item (goodsType 0), every product in the first module listed gets a
        // KEY_REFRESH_ITEM_PRICE event; each attached card with a matching goodsId reloads its pay
        // data.
        if (boundData?.goodsType == 0) {
            EshopLogUtil.e("支付成功回调", "refreshModuleList", "刷新单品数据")

            payInfo.moduleIdList?.let { moduleIds ->
                GoodsExposureManager.INSTANCE.getProductsByModuleId(moduleIds[0]).forEach {
                    RxBus.get().post(
                        "HOME_REFRESH_ACTION",
                        Action("KEY_REFRESH_ITEM_PRICE", "${it.goodsID}")
                    )
                }
            }
            return
        }
        // For a bundle, every goods in every listed module except this one is refreshed. Single
        // items go through ShopManager.refreshData, and other goods get a state-and-price event.
        val ids = payInfo.moduleIdList ?: return
        ids.forEach { moduleId ->
            //刷新含有子模块各个单品的数据
            val datas = GoodsExposureManager.INSTANCE.getDetailByModuleId(moduleId)
            datas.forEach {
                if (!TextUtils.equals(
                        it?.goodsID.toString(),
                        boundData?.goodsId
                    )
                ) {
                    if (it?.goodsType == 0) {
                        EshopLogUtil.e("refreshModuleList", "刷新含有子模块的单品：数据是:${JsonUtil.toJson(it)}")
                        ShopManager.refreshData(it.goodsID.toString())
                    } else {
                        EshopLogUtil.e("refreshModuleList", "刷新含有子模块的组合商品：数据是:${JsonUtil.toJson(it)}")
                        RxBus.get().post(
                            "HOME_REFRESH_ACTION",
                            Action("KEY_REFRESH_ITEM_STATE_AND_PRICE", "${it?.goodsID}")
                        )
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing first means the state refresh runs before pay data is reloaded.
        registerRefreshSubscription()
        loadPayData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterRefreshSubscription()
    }

    override fun onExposed() {
        // Only pay data with originGoodsType 1 reports exposure, as one purchased-show event for
        // each purchased entry.
        if (payDataBean == null || payDataBean?.originGoodsType != 1) {
            return
        }
        payDataBean?.purchasedDataList?.forEach {
            val hashMap = linkedMapOf<String, String?>(
                "productId" to payDataBean?.rxGoodsId,
                "productName" to payDataBean?.goodsName,
                "purchaseProductId" to "${it.goodsID}",
                "purchaseProductName" to it.goodsName
            )
            SharjahEventManager.get().recordPurchasedShow(hashMap)
        }
    }

    /**
     * The label sent with the button click for the current state, or empty for other states.
     */
    override val placement: String get() {
        return when (currentState) {
            1 -> "限时免费"
            2, 3 -> "立即前往"
            4 -> "购买按钮"
            6 -> "免费解锁"
            else -> ""
        }
    }

    override val source: String get() {
        return when (currentState) {
            1 -> "限免"
            2 -> "VIP购买"
            3 -> "内购购买"
            // In state 6 the label depends on the free-try status that refreshButton last stored.
            6 -> {
                when (freeTry?.status) {
                    1 -> "直接试玩"
                    2 -> "激励广告"
                    3 -> "道具试玩"
                    else -> ""
                }
            }

            else -> ""
        }
    }

}
