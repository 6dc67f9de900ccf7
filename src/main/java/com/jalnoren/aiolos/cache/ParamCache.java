package com.jalnoren.aiolos.cache;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.model.AppBean;

/**
 * The app part of each upload: app key, package name, app version and channel.
 */
public class ParamCache {

    private static final ParamCache INSTANCE = new ParamCache();

    public static ParamCache getInstance() {
        return INSTANCE;
    }

    public AppBean getParam() {
        AppBean param = new AppBean();
        param.setAppKey(AiolosConfig.appKey);
        param.setPackageName(AiolosConfig.packageName);
        param.setAppVersion(AiolosConfig.appVersion);
        param.setChannel(AiolosConfig.channel);
        return param;
    }
}
