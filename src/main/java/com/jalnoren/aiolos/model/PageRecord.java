/*
 * Plain holder of one screen or view visit: the session and start time, the screen with its index
 * and duration, the view with its time, count, index and sequence, the previous screen and view,
 * two end markers and four device details. Every text field except sessionId and screenName starts
 * as "", so a record that names no view or earlier screen still gives empty strings instead of
 * null. Numbers start at 0.
 */
package com.jalnoren.aiolos.model;

/**
 * One page record of PageTracker: a screen or a view (keys in PageTracker.saveRecords).
 */
public class PageRecord {

    /**
     * Starts null, unlike most text fields here, until setSessionId is called.
     */
    private String sessionId;
    private long startTime;
    private String screenName;
    private int screenIndex;
    private long screenDuration;
    private String lastScreenName = "";
    private String viewName = "";
    private long viewTime;
    /**
     * An int count starting at 0. Nothing here increments it, so the caller must set the new
     * total.
     */
    private int viewCount;
    private int viewIndex;
    private int viewSequence;
    private String lastViewName = "";
    /**
     * The end markers are text rather than booleans and stay "" until set.
     */
    private String viewEnded = "";
    private String screenEnded = "";
    /**
     * The four device fields have getters but no setters, and nothing in the class assigns them
     * again, so each always reads "".
     */
    private String deviceModel = "";
    private String osName = "";
    private String deviceBrand = "";
    private String osType = "";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public long getScreenDuration() {
        return screenDuration;
    }

    public void setScreenDuration(long screenDuration) {
        this.screenDuration = screenDuration;
    }

    public String getLastScreenName() {
        return lastScreenName;
    }

    public void setLastScreenName(String lastScreenName) {
        this.lastScreenName = lastScreenName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public int getViewSequence() {
        return viewSequence;
    }

    public void setViewSequence(int viewSequence) {
        this.viewSequence = viewSequence;
    }

    public String getLastViewName() {
        return lastViewName;
    }

    public void setLastViewName(String lastViewName) {
        this.lastViewName = lastViewName;
    }

    public String getViewEnded() {
        return viewEnded;
    }

    public void setViewEnded(String viewEnded) {
        this.viewEnded = viewEnded;
    }

    public String getScreenEnded() {
        return screenEnded;
    }

    public void setScreenEnded(String screenEnded) {
        this.screenEnded = screenEnded;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsName() {
        return osName;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getOsType() {
        return osType;
    }
}
