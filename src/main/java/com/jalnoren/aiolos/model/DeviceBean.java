/*
 * Plain holder of the device values of one upload: the device key and its type, brand, screen,
 * platform, system version, resolution, language, channel and three hardware ids, each text behind
 * its own getter and setter. No field has a default, so any value never set reads null rather than
 * "", unlike the AppBean values built from AiolosConfig.
 */
package com.jalnoren.aiolos.model;

/**
 * The device part of an upload, built by DeviceInfoProvider (keys in UsageReporter.buildPayload).
 */
public class DeviceBean {

    /**
     * AiolosConfig also carries a deviceKey and deviceKeyType, documented as set by
     * DeviceIdManager. These two fields are separate copies and do not follow later changes there.
     */
    private String deviceKey;
    private String deviceKeyType;
    private String brand;
    private String screenType;
    private String platformType;
    private String osVersion;
    private String resolution;
    private String language;
    /**
     * A second channel beside AppBean's, so both parts of a ContentBean can carry it.
     */
    private String channel;
    /**
     * AiolosConfig documents imeiEnabled as deciding whether IMEI, MAC and Android id go into
     * uploads on platform "2".
     */
    private String imei;
    private String mac;
    private String androidId;

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKeyType() {
        return deviceKeyType;
    }

    public void setDeviceKeyType(String deviceKeyType) {
        this.deviceKeyType = deviceKeyType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
