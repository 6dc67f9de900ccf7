/*
 * Plain holder of the four app values of an upload. ParamCache.getParam builds a new one on each
 * call and copies all four from AiolosConfig, so a bean reflects the settings at the time it was
 * built.
 */
package com.jalnoren.aiolos.model;

/**
 * The app part of an upload, from ParamCache: app key, package name, app version, channel.
 */
public class AppBean {

    private String appKey;
    private String packageName;
    private String appVersion;
    private String channel;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Reads "" when the version lookup in Aiolos.init failed or gave null, since
     * AiolosConfig.appVersion then keeps its "" default.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
