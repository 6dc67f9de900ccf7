/*
 * Supplies native ads from the ad SDK for two slots: a rotating banner handed to BannerManager and
 * a single open-screen ad shown through GdtOpenScreenActivity. onCreate registers the banner
 * provider and starts both loads. Each load checks phone-state permission, then storage
 * permission, requests whichever is missing and stops; onRequestPermissionsResult restarts both
 * loads after a grant. Banner results arrive through an anonymous listener into bannerItems, while
 * the open-screen load uses this class as its listener and keeps the first item in the public
 * static openScreenItem.
 */
package com.jalnoren.plugin.gdtnative;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.analytics.AnalyticsManager;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.manager.BannerManager;
import com.jalnoren.manager.KeyManager;
import com.jalnoren.manager.OpenScreenManager;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.GameCallbackUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PermissionUtil;
import com.jalnoren.utils.ReflectUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ThreadUtil;
import com.jalnoren.plugin.gdtnative.activity.GdtComfirmActivity;
import com.jalnoren.plugin.gdtnative.activity.GdtOpenScreenActivity;
import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通原生广告
 */
public class PluginGdtNative extends BasePlugin implements BannerManager.BannerProvider, IBanner
        , IOpenScreen, NativeAD.NativeAdListener {

    /**
     * 统计ID，开屏广告请求失败
     */
    private static final String STAT_ID = "6d241205ac024e3680b4c234c912b05a";

    /**
     * Label passed as the first argument to every OpenScreenManager record call in this class.
     */
    public static final String START_UP_STR = "广点通开屏";

    /**
     * banner广告实例
     */
    private NativeAD bannerAd;
    /**
     * banner广告列表
     */
    private List<NativeADDataRef> bannerItems;
    /**
     * banner广告当前位置
     */
    private int bannerIndex = 0;
    /**
     * 当前的广告
     */
    public static NativeADDataRef bannerItem;

    /**
     * 开屏广告实例
     */
    private NativeAD openScreenAd;
    /**
     * 开屏广告
     */
    public static NativeADDataRef openScreenItem;

    /**
     * 是否已进入游戏场景
     */
    private boolean gameplayStarted = false;

    @Override
    public void onCreate() {
        // Registration happens before the loads start; both loads finish asynchronously, so no
        // banner item exists yet when onCreate returns.
        BannerManager.get().register("13", this);
        loadBannerAd();
        loadOpenScreenAd();
    }

    @Override
    public void onResume() {
        // The open-screen flow is resumed only until onGameplayScene sets the flag, and nothing
        // here clears it, so later resumes touch only the banner.
        if (!gameplayStarted) {
            OpenScreenManager.get().resume();
        }
        BannerManager.get().resume();
    }

    @Override
    public void onGameplayScene() {
        gameplayStarted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes match the ones passed to requestPermission in the two load methods. Granting
        // one permission reloads the banner and the open-screen ad, which then ask for the next
        // permission if it is still missing.
        if (requestCode == 8453) {
            // Both loads run again even though the other permission may still be missing; in that
            // case each load asks for it again.
            if (PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadBannerAd();
                loadOpenScreenAd();
            }
        } else if (requestCode == 8461) {
            if (PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                loadBannerAd();
                loadOpenScreenAd();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 8405 is handled: the game is told the native ad closed, through GameCallbackUtil
        // outside Unity or through UnitySendMessage called by reflection, so there is no
        // compile-time reference to UnityPlayer.
        if (requestCode == 8405) {
            try {
                if (!App.get().isUnity) {
                    GameCallbackUtil.callback("CLS_NAD_IMG");
                } else {
                    ReflectUtil.invokeStaticMethod("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"NativePluginEventHandler", "OnCloseAdvideo", "close"});
                }
            } catch (Exception e) {
                // Failures from either callback path are printed and swallowed, so a missing Unity
                // class cannot escape onActivityResult.
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否有广告数据
     *
     * @return 是否有广告数据
     */
    private boolean hasBannerItems() {
        // False before the first load and also when a load returned no ads, because the banner
        // listener only stores non-empty lists.
        return bannerItems != null && bannerItems.size() > 0;
    }

    @Override
    public boolean isOpenScreenReady() {
        // Becomes true once onADLoaded stores a first item; a failed load leaves any earlier item
        // in place.
        return openScreenItem != null;
    }

    @Override
    public boolean addBanner(int gravity) {
        // Recorded before the readiness check, so BannerManager sees every add request, including
        // those rejected for lack of items.
        BannerManager.get().recordAddRequest();
        if (!hasBannerItems()) {
            return false;
        }
        BannerManager.get().recordAddReady();
        reportBannerType();
        BannerManager.get().showBanner(gravity);
        // Show and show-success are recorded 200 ms after showBanner through ThreadUtil, without
        // checking whether a view was actually displayed.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                BannerManager.get().recordShow();
                BannerManager.get().recordShowSuccess();
            }
        }, 200);
        return true;
    }

    private void reportBannerType() {
        // Called from addBanner before showBanner, so it reports whatever bannerItem holds at that
        // moment: the first loaded item or the one built last.
        if (bannerItem != null) {
            // Download-type ads (isAPP) and link-type ads get different type labels.
            String type = bannerItem.isAPP() ? "下载类" : "链接类";
            BannerManager.get().recordType(type);
        }
    }

    private void reportOpenScreenType() {
        if (openScreenItem != null) {
            // Same split as the banner, recorded under the open-screen label.
            String type = openScreenItem.isAPP() ? "下载类" : "链接类";
            OpenScreenManager.get().recordType(START_UP_STR, type);
        }
    }

    @Override
    public void removeBanner() {
        BannerManager.get().removeBanner();
    }

    @Override
    public View bulldAdView() {
        if (!hasBannerItems()) {
            return null;
        }
        // Rotates through the list: with 3 items the indices go 0, 1, 2, then 3 wraps to 0. It
        // also covers a reload that shrank the list, e.g. index 4 with only 2 new items wraps to
        // 0.
        if (bannerIndex >= bannerItems.size()) {
            bannerIndex = 0;
        }
        // The shared static field is updated before the views are wired; the click listener reads
        // this field when tapped, so it acts on the most recently built item.
        bannerItem = bannerItems.get(bannerIndex);
        bannerIndex++;
        // Inflated against the application context; the layout must provide iv_icon, iv_close,
        // tv_title and tv_des or the casts and setters below fail.
        View bannerView = View.inflate(App.get(), R.layout.layout_gdt_banner, null);
        AppCompatImageView iconIV = (AppCompatImageView) bannerView.findViewById(R.id.iv_icon);
        AppCompatImageView closeIV = (AppCompatImageView) bannerView.findViewById(R.id.iv_close);
        TextView titleTV = (TextView) bannerView.findViewById(R.id.tv_title);
        TextView desTV = (TextView) bannerView.findViewById(R.id.tv_des);

        //加载图标
        Glide.with(App.get()).load(bannerItem.getIconUrl()).into(iconIV);
        //设置广告名称
        titleTV.setText(bannerItem.getTitle());
        //设置描述
        desTV.setText(bannerItem.getDesc());
        //关闭按钮
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sends an analytics event, records the close and hides the banner through
                // BannerManager.
                AnalyticsManager.get().sendEvent("74B9C3F10C532940045764D6B07142CA", "广点通banner", true);
                BannerManager.get().recordClose();
                removeBanner();
            }
        });
        //曝光上报
        bannerItem.onExposured(bannerView);
        //点击广告主体
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerManager.get().recordClick();
                // Download ads go to the confirm activity with ad type 1; link ads pass the click
                // straight to the SDK and record a link open.
                if (bannerItem.isAPP()) {
                    showConfirm(App.get().curActivity, 1);
                } else {
                    bannerItem.onClicked(view);
                    BannerManager.get().recordLinkOpen();
                }
            }
        });
        return bannerView;
    }

    @Override
    public String getBannerStr() {
        // Used as the request label in loadBannerAd.
        return "广点通banner";
    }

    /**
     * 跳转到广点通确认页
     */
    public static void showConfirm(Activity activity, int adType) {
        // The activity argument only serves as the intent's context; AD_TYPE tells the confirm
        // screen which ad sent it, 1 for the banner.
        Intent intent = new Intent(activity, GdtComfirmActivity.class);
        intent.putExtra("AD_TYPE", adType);
        ThreadUtil.startActivity(intent);
    }

    /**
     * 加载Banner广告
     */
    private void loadBannerAd() {
        // Request and load are counted before the permission checks, so a load cut short by a
        // permission request is still counted.
        BannerManager.get().recordRequest(getBannerStr());
        BannerManager.get().recordLoad();
        // Phone state is checked first; storage is only asked for once phone state is granted.
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtil.requestPermission(Manifest.permission.READ_PHONE_STATE, 8461);
            return;
        }
        if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 8453);
            return;
        }
        // The NativeAD is built once and reused by later loads. If either id is empty it is not
        // built, so the next call reads the ids again.
        if (bannerAd == null) {
            String appId = getAppId();
            LogUtil.logTag("GdtNative", "appId = " + appId);
            String nativePosId = getBannerPosId();
            LogUtil.logTag("GdtNative", "nativePosId = " + nativePosId);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(nativePosId)) {
                return;
            }
            bannerAd = new NativeAD(App.get(), appId, nativePosId,
                    new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> adList) {
                            LogUtil.log("banner onADLoaded");
                            // A null or empty result keeps the previous list. A new list resets
                            // bannerItem to its first ad but leaves bannerIndex as it is; the wrap
                            // check in bulldAdView keeps it in range.
                            if (adList != null && adList.size() > 0) {
                                bannerItems = adList;
                                bannerItem = bannerItems.get(0);
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtil.log("banner onNoAD");
                        }

                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                        }

                        @Override
                        public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                            LogUtil.log("banner onADError");
                            // Errors for banner items are recorded with BannerManager and do not
                            // clear the loaded list.
                            BannerManager.get().recordError(adError.toString());
                        }
                    });
        }
        // The SDK's own download confirmation is turned off; banner clicks on download ads go
        // through GdtComfirmActivity instead.
        bannerAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Requests 5 ads for the rotation in bulldAdView.
        bannerAd.loadAD(5);
    }

    /**
     * 加载开屏广告
     */
    private void loadOpenScreenAd() {
        // Counted before the permission checks, as in loadBannerAd.
        OpenScreenManager.get().recordRequest(START_UP_STR);
        if (!PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtil.requestPermission(Manifest.permission.READ_PHONE_STATE, 8461);
            return;
        }
        if (!PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 8453);
            return;
        }
        if (openScreenAd == null) {
            String appId = getAppId();
            String posId = getOpenScreenPosId();
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                return;
            }
            // This instance is the listener, so onADLoaded, onNoAD and onADError below handle only
            // open-screen results.
            openScreenAd = new NativeAD(App.get(), appId, posId, this);
        }
        openScreenAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // Only one ad is requested for the open screen.
        openScreenAd.loadAD(1);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        LogUtil.log("onADLoaded");
        // Only the first ad is kept, and it replaces any earlier one; nothing clears the field
        // when a load brings no ad.
        if (list.size() > 0) {
            openScreenItem = list.get(0);
            LogUtil.logTag("--ad-- com.example.app", "onADLoaded success!!");
            AnalyticsManager.get().recordEvent("13f69204d044465b865ab89810b16d24", "gdt");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.log("onNoAD");
        // Each listed code logs a named tag and records an event under STAT_ID; any other code
        // falls through with neither.
        switch (adError.getErrorCode()) {
            case 405:
                LogUtil.logTag("--ad-- com.example.app", "RESOURCE_LOAD_FAIL_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_RESOURCE_LOAD_FAIL_ERROR");
                break;
            case 406:
                LogUtil.logTag("--ad-- com.example.app", "IMG_LOAD_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_IMG_LOAD_ERROR");
                break;
            case 606:
                LogUtil.logTag("--ad-- com.example.app", "CONTAINER_HEIGHT_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_CONTAINER_HEIGHT_ERROR");
                break;
            case 600:
                LogUtil.logTag("--ad-- com.example.app", "CONTAINER_INVISIBLE_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_CONTAINER_INVISIBLE_ERROR");
                break;
            case 601:
                LogUtil.logTag("--ad-- com.example.app", "NETWORK_TYPE_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_NETWORK_TYPE_ERROR");
                break;
            case 602:
                LogUtil.logTag("--ad-- com.example.app", "ANDROID_PERMMISON_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_ANDROID_PERMMISON_ERROR");
                break;
            case 500:
                LogUtil.logTag("--ad-- com.example.app", "PLACEMENT_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_PLACEMENT_ERROR");
                break;
            case 501:
                LogUtil.logTag("--ad-- com.example.app", "NO_FILL_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_NO_FILL_ERROR");
                break;
            case 403:
                LogUtil.logTag("--ad-- com.example.app", "HTTP_STATUS_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_HTTP_STATUS_ERROR");
                break;
            case 404:
                LogUtil.logTag("--ad-- com.example.app", "TIME_OUT_ERROR");
                AnalyticsManager.get().recordEvent(STAT_ID, "gdt_TIME_OUT_ERROR");
                break;
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        // Per-item errors are recorded against the open-screen label without clearing
        // openScreenItem.
        OpenScreenManager.get().recordError(START_UP_STR, adError.toString());
    }

    @Override
    public void showOpenScreen() {
        OpenScreenManager.get().recordShowRequest(START_UP_STR);
        // When nothing is loaded, only the show request is recorded; no load is retried and no
        // activity starts.
        if (isOpenScreenReady()) {
            OpenScreenManager.get().recordShow(START_UP_STR);
            reportOpenScreenType();
            // The intent carries no ad data; the ad stays in the static openScreenItem.
            Intent intent = new Intent(App.get(), GdtOpenScreenActivity.class);
            ThreadUtil.startActivity(intent);
        }
    }

    /**
     * 获取AppId
     *
     * @return appId
     */
    private String getAppId() {
        // The stored value is decoded with the same key name it was saved under; loadBannerAd and
        // loadOpenScreenAd reject an empty result with TextUtils.isEmpty.
        return KeyManager.decode(SpUtil.getString("A1", ""), "A1");
    }

    /**
     * 获取开屏广告id
     *
     * @return 开屏广告id
     */
    private String getOpenScreenPosId() {
        // Open-screen position id, read and decoded the same way as the app id.
        return KeyManager.decode(SpUtil.getString("A3_1", ""), "A3_1");
    }

    /**
     * 获取banner广告id
     *
     * @return banner广告id
     */
    private String getBannerPosId() {
        // Banner position id, read and decoded the same way; loadBannerAd logs it before the
        // emptiness check.
        return KeyManager.decode(SpUtil.getString("A3_2", ""), "A3_2");
    }
}
