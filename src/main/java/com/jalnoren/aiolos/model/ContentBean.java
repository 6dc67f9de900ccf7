package com.jalnoren.aiolos.model;

import java.util.List;

/**
 * What one upload carries: the app and device parts and the cached events.
 */
public class ContentBean {

    private AppBean app;
    private DeviceBean device;
    private List<String> events;

    public AppBean getApp() {
        return app;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }
}
