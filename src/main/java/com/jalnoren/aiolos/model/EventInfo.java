/*
 * Plain holder of one cached event. Every field is text, the start time and duration included, so
 * code that needs them as numbers must parse them, and that fails on null or "". Any field never
 * set reads null.
 */
package com.jalnoren.aiolos.model;

/**
 * One event record of EventCache (its fields carry the event's data as text; see EventCache.flushEvents).
 */
public class EventInfo {

    private String eventId;
    /**
     * Unlike AiolosConfig.sessionId, which UsageReporter replaces at each new session, a value
     * stored here stays with the event.
     */
    private String sessionId;
    private String eventType;
    private String startTime;
    private String duration;
    private String label;
    private String extra;
    /**
     * A per-event copy, so it can differ from AiolosConfig.appVersion for an event cached before
     * an update.
     */
    private String appVersion;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
