/*
 * Assembles a DeviceBean from build properties, the device key published in AiolosConfig, screen
 * metrics and the default locale. Every value is read fresh on each buildDeviceInfo call. init
 * must supply the context first, because the screen helpers and DeviceInfo read it. Platform type
 * "2" adds the channel, IMEI, MAC and Android ID.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.model.DeviceBean;
import com.jalnoren.aiolos.util.DeviceInfo;

import java.util.Locale;

/**
 * 设备信息提供者
 */
public class DeviceInfoProvider {

    private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();

    private Context context;
    private String  channel;
    private String  extraInfo;

    private DeviceInfoProvider() {
    }

    public static synchronized DeviceInfoProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channel, String extraInfo) {
        this.context = context;
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    /**
     * 构造设备信息实体
     *
     * @return 返回设备信息实体
     */
    public DeviceBean buildDeviceInfo() {

        // Brand and model joined by an underscore, giving "BRAND_MODEL".
        String brand = Build.BRAND + "_" + Build.MODEL;

        // 设备key
        String deviceKey = AiolosConfig.deviceKey;
        // key类型
        String deviceKeyType = AiolosConfig.deviceKeyType;
        // 是否是大屏设备
        String screenType = getScreenType();
        // 打包方式
        String platformType = AiolosConfig.platformType;
        // 系统版本号
        String osVersion = Build.VERSION.RELEASE;
        // 分辨率
        String resolution = getScreenResolution();
        // 系统语言及国家
        String language = getLanguageCountry();


        DeviceBean deviceInfo = new DeviceBean();
        // 设备key
        deviceInfo.setDeviceKey(deviceKey);
        // key类型
        deviceInfo.setDeviceKeyType(deviceKeyType);
        // 设备品牌
        deviceInfo.setBrand(brand);
        // 是否是大屏设备
        deviceInfo.setScreenType(screenType);
        // 打包方式
        deviceInfo.setPlatformType(platformType);
        // 系统版本号
        deviceInfo.setOsVersion(osVersion);
        // 分辨率
        deviceInfo.setResolution(resolution);
        // 系统语言
        deviceInfo.setLanguage(language);


        if (AiolosConfig.platformType.equals("2")) {
            // 渠道
            String channel = AiolosConfig.channel;
            // imei
            String imei = DeviceInfo.getImeiCached(context);
            // mac
            String mac = DeviceInfo.getMacCached(context);
            // android_id
            String androidId = DeviceInfo.getAndroidId(context);

            deviceInfo.setChannel(channel);
            deviceInfo.setImei(imei);
            deviceInfo.setMac(mac);
            deviceInfo.setAndroidId(androidId);
        }


        return deviceInfo;
    }


    /**
     * 获取屏幕分辨率
     */
    private String getScreenResolution() {
        // Normalised to landscape with the larger side first: metrics of 1080 wide by 2340 high
        // give "2340x1080".
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // 单位是pix
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            // 宽度作为较大的进行赋值
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }
        return "" + screenWidth + "x" + screenHeight;
    }

    /**
     * 获取国家 及语言
     */
    private String getLanguageCountry() {
        // Language and country codes joined by a hyphen, such as "zh-CN"; a locale without a
        // country gives a trailing hyphen, such as "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }


    /**
     * 是否是大尺寸屏幕
     */
    private boolean isLargeScreen() {
        // 屏幕尺寸为 large 及以上则作为大屏幕处理
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 获取屏幕类型
     */
    private String getScreenType() {
        // "1" for normal or smaller layouts, "2" when the size class is large or above.
        String screenType = "1";
        if (isLargeScreen()) {
            screenType = "2";
        }
        return screenType;
    }


}
