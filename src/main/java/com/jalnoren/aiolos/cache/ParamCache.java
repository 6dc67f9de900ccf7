package com.jalnoren.aiolos.cache;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.model.ParamBean;

/**
 * The app part of each upload: app key, package name, app version and channel.
 */
public class ParamCache {

    private static final ParamCache INSTANCE = new ParamCache();

    public static ParamCache getInstance() {
        return INSTANCE;
    }

    public ParamBean getParam() {
        ParamBean param = new ParamBean();
        param.setAppKey(AiolosConfig.appKey);
        param.setDeviceId(AiolosConfig.packageName);
        param.setToken(AiolosConfig.appVersion);
        param.setVersion(AiolosConfig.channel);
        return param;
    }
}
