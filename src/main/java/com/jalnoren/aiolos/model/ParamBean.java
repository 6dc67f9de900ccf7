package com.jalnoren.aiolos.model;

/**
 * The app part of an upload, from ParamCache: app key, package name, app version, channel.
 */
public class ParamBean {

    private String appKey;
    private String deviceId;
    private String token;
    private String version;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
