package com.jalnoren.aiolos.model;

/**
 * What one upload carries: the app and device parts and the cached events.
 */
public class ContentBean {

    private ParamBean device;
    private SettingsBean info;
    private java.util.List<String> tags;

    public ParamBean getDevice() {
        return device;
    }

    public void setDevice(ParamBean device) {
        this.device = device;
    }

    public SettingsBean getInfo() {
        return info;
    }

    public void setInfo(SettingsBean info) {
        this.info = info;
    }

    public java.util.List<String> getTags() {
        return tags;
    }

    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }
}
