/*
 * Drives the learning log screen: a scrolling list of log entries, a five-row quantitative table,
 * a week-report entry and a mask that asks the user to log in or to set the baby's age. initViews
 * sizes the views through ViewLayoutUtil, attaches an empty adapter, sets the mask and listeners,
 * and then asks the presenter for data. The presenter answers through the LearningLogView
 * callbacks initLogData, initQuantitativeTableData and showAndHideWeekReport. A "LOGIN" event-bus
 * subscription re-evaluates the mask, table and report whenever the login state changes, and
 * onDestroy unregisters it.
 */
package com.jalnoren.plugin.parentcenter.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.util.RxEventBus
import com.jalnoren.util.ThreadUtil
import com.jalnoren.util.ViewLayoutUtil
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.adapter.LearningLogAdapter
import com.jalnoren.plugin.parentcenter.base.BaseFragment
import com.jalnoren.plugin.parentcenter.bean.LogBean
import com.jalnoren.plugin.parentcenter.bean.QuantitativeTableBean
import com.jalnoren.plugin.parentcenter.manager.UserInfoManager
import com.jalnoren.plugin.parentcenter.dialog.LearningLogHelpDialog
import com.jalnoren.plugin.parentcenter.ui.presenter.LearningLogPresenter
import com.jalnoren.plugin.parentcenter.ui.view.LearningLogView
import com.jalnoren.plugin.parentcenter.widget.rectview.LeftLineTextView
import rx.Observable
import rx.functions.Action1

/**
 * Acts as the LearningLogView for LearningLogPresenter, so the presenter fills this screen only
 * through the overridden view methods below.
 */
class LearningLogFragment : BaseFragment<LearningLogView, LearningLogPresenter>(), LearningLogView {

    /**
     * 周报告点击事件
     */
    var learningLogInter: LearningLogInter? = null

    /**
     * Stays null until initViews creates it; initLogData dereferences it with !!, so log data must
     * not arrive before initViews has run.
     */
    var adapter: LearningLogAdapter? = null

    /**
     * Supplied by the host; the week-report click handler calls it with !!, so it must be set
     * before the user can tap that entry.
     */
    interface LearningLogInter {
        fun loadWeekLearningReport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_learning_log)
        initializationData()
    }

    /**
     * The numeric sizes, paddings and margins are passed straight to ViewLayoutUtil, which applies
     * its own scaling; change them there rather than in the XML.
     */
    override fun initViews() {
        // 最外层图层距离顶部
        ViewLayoutUtil.setMargins(holderFrame.findViewById<RelativeLayout>(R.id.layout), 0f, 130f, 0f, 0f)
        // 量化表控件左侧Padding
        ViewLayoutUtil.setPadding(holderFrame.findViewById<LinearLayout>(R.id.lin_left_view), 150f, 0f, 0f, 0f)
        // 各阶段字体大小设置
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_first_phase), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<LeftLineTextView>(R.id.tv_second_phase), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<LeftLineTextView>(R.id.tv_third_phase), 40)
        // 设置各阶段字体距离下边距离
        ViewLayoutUtil.setPadding(holderFrame.findViewById<TextView>(R.id.tv_first_phase), 0f, 0f, 0f, 30f)
        ViewLayoutUtil.setPadding(holderFrame.findViewById<LeftLineTextView>(R.id.tv_second_phase), 0f, 0f, 0f, 30f)
        ViewLayoutUtil.setPadding(holderFrame.findViewById<LeftLineTextView>(R.id.tv_third_phase), 0f, 0f, 0f, 30f)
        // 设置 量化表 边距
        ViewLayoutUtil.setMargins(holderFrame.findViewById<LinearLayout>(R.id.lin_ll_qt), 14f, 0f, 0f, 80f)
        // 设置标题栏宽高
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_cognitive_science), 136f, 136f)
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_mathematical_thinking), 136f, 136f)
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_language_development), 136f, 136f)
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_art_training), 136f, 136f)
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_life_ability), 136f, 136f)
        // 标题栏字体大小
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_cognitive_science), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_mathematical_thinking), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_language_development), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_art_training), 40)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_life_ability), 40)
        // 设置提示按钮大小及边距
        ViewLayoutUtil.setSizeAndMargins(holderFrame.findViewById<ImageView>(R.id.img_help), 64f, 64f, 0f, 14f, 16f, 0f)
        // 设置周报大小
        ViewLayoutUtil.setSize(holderFrame.findViewById<RelativeLayout>(R.id.rel_week_lr), 210f, 190f)
        ViewLayoutUtil.setMargins(holderFrame.findViewById<RelativeLayout>(R.id.rel_week), 0f, 0f, 10f, 6f)

        // 设置学习日志中间部分大小，边距
        ViewLayoutUtil.setSizeAndMargins(holderFrame.findViewById<ImageView>(R.id.rel_ll_mask_icon), 400f, 350f, 0f, 64f, 0f, 0f)
        ViewLayoutUtil.setMargins(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip1), 0f, 40f, 0f, 0f)
        ViewLayoutUtil.setMargins(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip2), 0f, 30f, 0f, 70f)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip1), 36)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip2), 36)
        ViewLayoutUtil.setSize(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_login), 250f, 84f)
        ViewLayoutUtil.setTextSize(holderFrame.findViewById<TextView>(R.id.tv_ll_mask_login), 40)
        ViewLayoutUtil.setSize(holderFrame.findViewById<LinearLayout>(R.id.lin_ll_mask_age), 250f, 84f)
        ViewLayoutUtil.setSizeDp(holderFrame.findViewById<ImageView>(R.id.img_ll_mask_add), 40f, 40f)

        // The adapter starts with an empty list, and real entries arrive later through
        // initLogData.
        holderFrame.findViewById<RecyclerView>(R.id.rc_log)
                .setLayoutManager(LinearLayoutManager(holderFrame.context))
        adapter = LearningLogAdapter(holderFrame.context, ArrayList())
        holderFrame.findViewById<RecyclerView>(R.id.rc_log).setAdapter(adapter)

        // The table placeholder and the mask are drawn before any data is requested, so a
        // logged-out user sees the login prompt at once.
        initQuantitativeTableView()
        initLoginAgeMask()
        initListener()
        presenter.initLogData()
        // The weekly report is fetched only for a logged-in user, and the LOGIN subscription
        // requests it later if the user logs in.
        if (UserInfoManager.isLogin()) {
            presenter.initLearningReport()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the log one second after every resume; because initViews also calls initLogData,
        // the first showing can request the data twice.
        ThreadUtil.postDelayed({ presenter.initLogData() }, 1000)
    }

    /**
     * Kept as a field so onDestroy can unregister the same observable that initListener
     * registered.
     */
    private var loginObservable: Observable<Boolean>? = null// 登录状态监听


    private fun initListener() {
        // 接收登录状态
        loginObservable = RxEventBus.getDefault()
                .register<Boolean>("LOGIN", Boolean::class.java)
        // Each login event refreshes the mask first; true then requests the report, and false
        // resets the table to its empty state and hides the week-report entry.
        loginObservable?.subscribe(Action1<Boolean> { isLogin ->
            // 设置登录及年龄提示
            initLoginAgeMask()
            if (isLogin) {
                // 加载周报告
                presenter.initLearningReport()
            } else {
                // 初始化量化表，隐藏周报告
                initQuantitativeTableView()
                holderFrame.findViewById<View>(R.id.rel_week_lr).setVisibility(View.GONE)
            }
        })

        // 帮助按钮
        holderFrame.findViewById<ImageView>(R.id.img_help).setOnClickListener(ImageHelpClickListener(holderFrame))
        //周报告入口
        holderFrame.findViewById<RelativeLayout>(R.id.rel_week_lr).setOnClickListener { learningLogInter!!.loadWeekLearningReport() }
        // 中间部分登录按钮
        holderFrame.findViewById<TextView>(R.id.tv_ll_mask_login).setOnClickListener(LoginMaskClickListener(holderFrame, this))
        // 中间部分加号点击
        holderFrame.findViewById<LinearLayout>(R.id.lin_ll_mask_age).setOnClickListener(AgeMaskClickListener(holderFrame, this))
    }

    /**
     * Chooses one of three states: logged out shows the login prompt, logged in with no age shows
     * the age prompt, and anything else hides the whole mask.
     */
    private fun initLoginAgeMask() {
        val babyInfo = UserInfoManager.getBabyInfo()
        // 未注册   注册提示
        if (!UserInfoManager.isLogin()) {
            holderFrame.findViewById<View>(R.id.rel_ll_mask).setVisibility(View.VISIBLE)
            holderFrame.findViewById<ImageView>(R.id.rel_ll_mask_icon).setBackgroundResource(R.mipmap.login_icon)
            holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip1).setText(Html.fromHtml("您尚<font color='#5ac2f2'>未注册登录</font>，无法为您创建宝宝"))
            holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip2).setText("的学习报告，建议尽快注册登录")
            holderFrame.findViewById<TextView>(R.id.tv_ll_mask_login).setVisibility(View.VISIBLE)
            holderFrame.findViewById<LinearLayout>(R.id.lin_ll_mask_age).setVisibility(View.GONE)
        } else {// 未设置年龄   设置年龄提示
            // A missing baby record and a birthday of 0L are both treated as no age set; for
            // example, a logged-in user with birthday 0L gets the age icon, a hidden login button
            // and a visible plus button.
            if (babyInfo == null || babyInfo.birthday == 0L) {
                holderFrame.findViewById<View>(R.id.rel_ll_mask).setVisibility(View.VISIBLE)
                holderFrame.findViewById<ImageView>(R.id.rel_ll_mask_icon).setBackgroundResource(R.mipmap.age_icon)
                holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip1).setText(Html.fromHtml("点击<font color='#5ac2f2'>设置宝宝学习年龄</font>"))
                holderFrame.findViewById<TextView>(R.id.tv_ll_mask_tip2).setText("记录宝宝的每一次成长")
                holderFrame.findViewById<TextView>(R.id.tv_ll_mask_login).setVisibility(View.GONE)
                holderFrame.findViewById<LinearLayout>(R.id.lin_ll_mask_age).setVisibility(View.VISIBLE)
            } else {// 符合条件  正常显示
                holderFrame.findViewById<View>(R.id.rel_ll_mask).setVisibility(View.GONE)

            }
        }
    }

    /**
     * The runnable is posted to qt_cognitive_science so it runs later on the UI thread instead of
     * inline, after that view has been attached.
     */
    private fun initQuantitativeTableView() {
        holderFrame.findViewById<View>(R.id.qt_cognitive_science)
                .post(QuantitativeTableRunnable(holderFrame))


    }

    /**
     * A null list is ignored and the entries already shown are kept.
     */
    override fun initLogData(list: List<LogBean>?) {
        if (list == null)
            return
        adapter!!.setData(list)
        adapter!!.notifyDataSetChanged()
        // Scrolls to the newest entry at the end of the list; with 8 entries it scrolls to
        // position 7, and an empty list is not scrolled.
        if (!adapter!!.getData()
                .isEmpty()) {
            holderFrame.findViewById<RecyclerView>(R.id.rc_log)
                    .smoothScrollToPosition(adapter!!.itemCount - 1)
        }
    }

    override fun initQuantitativeTableData(list: List<QuantitativeTableBean>?) {
        // Exactly five entries are required, one for each subject title sized in initViews; for
        // example, a list of 4 falls back to the empty table rather than partly filling it.
        if (list == null || list.size != 5) {
            initQuantitativeTableView()
            return
        }
        // Posted to the same view as the empty-table runnable, so the two are queued in the order
        // they were requested.
        holderFrame.findViewById<View>(R.id.qt_cognitive_science)
                .post(QuantitativeTableDataRunnable(holderFrame, list))

    }

    /**
     * Shows or hides the week-report entry; only when both isShow and showAnimation are true is
     * HideWeekReportRunnable queued on holderFrame 2000 ms later.
     */
    override fun showAndHideWeekReport(isShow: Boolean, showAnimation: Boolean) {


        if (isShow) {
            holderFrame.findViewById<View>(R.id.rel_week_lr).setVisibility(View.VISIBLE)
            if (showAnimation) {
                holderFrame.postDelayed(HideWeekReportRunnable(holderFrame), 2000)
            }
        } else {
            holderFrame.findViewById<View>(R.id.rel_week_lr).setVisibility(View.GONE)
        }
    }

    override fun showLearningLogHelpDialog() {
        // A new dialog is created on each call.
        LearningLogHelpDialog(context).show()
    }

    override fun initPresenter(): LearningLogPresenter? {
        // The presenter receives this fragment as its view.
        return LearningLogPresenter(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the observable saved in initListener, so the LOGIN subscription no longer
        // calls back into this fragment after it is destroyed.
        RxEventBus.getDefault().unregister("LOGIN", loginObservable)
    }
}
