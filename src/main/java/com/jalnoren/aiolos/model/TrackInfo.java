/*
 * A plain holder of one track's fields, all kept as strings, even the click time and version, with
 * no checks or parsing; each field starts null until its setter runs. SourceAppBroadcastReceiver
 * gets one from TrackCache.pollTrack, keyed by the announced target package and version, and hands
 * it straight to BroadcastTraceCache.sendTargetBroadcast.
 */
package com.jalnoren.aiolos.model;

/**
 * One track of TrackCache (keys in TrackCache.saveTracks).
 */
public class TrackInfo {

    /**
     * Only getters and setters touch these fields, so whatever is set is returned unchanged.
     */
    private String trackId;
    private String subPosition;
    private String clickTime;
    private String appVersion;
    private String targetPackage;
    private String creativeId;
    private String actType;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getSubPosition() {
        return subPosition;
    }

    public void setSubPosition(String subPosition) {
        this.subPosition = subPosition;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }
}
