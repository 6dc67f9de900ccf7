/*
 * Plain holder of one broadcast activation record between a source app and a target app: the
 * record and action types, both packages and versions, the track id with its sub position, the
 * click and activity times, and a creative id. Every field, the times included, is text and reads
 * null until set.
 */
package com.jalnoren.aiolos.model;

/**
 * One broadcast activation record of BroadcastTraceCache (keys in its flushRecords).
 */
public class TraceRecord {

    private String recordType;
    /**
     * From this app's side, AiolosConfig.packageName is the source package when
     * SourceAppBroadcastReceiver answers a target. It is the target package when
     * TargetAppBroadcastReceiver accepts an answer naming it.
     */
    private String sourcePackage;
    private String targetPackage;
    private String sourceVersion;
    private String targetVersion;
    private String trackId;
    private String subPosition;
    private String actType;
    /**
     * Times are kept as text, so arithmetic on them needs a parse first, and that parse throws on
     * null or "".
     */
    private String clickTime;
    private String activityTime;
    private String creativeId;

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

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

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }
}
