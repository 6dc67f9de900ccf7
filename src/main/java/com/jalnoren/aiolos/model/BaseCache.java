package com.jalnoren.aiolos.model;

import android.content.Context;

import com.jalnoren.aiolos.util.FileUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The record of one tracked module (ModuleTracker): its times, its parameters, and the keys it
 * takes. Written as one JSON line of the module cache when the module closes.
 */
public abstract class BaseCache {

    private boolean enabled;
    private long createTime;
    private long updateTime;
    private long expireTime;
    private final Map<String, String> params = new HashMap<>();

    /** The module's name, written as "mna". */
    protected abstract String getName();

    /** Keys that updateParam may set on this module. */
    public abstract boolean isAllowedKey(String key);

    /** Keys whose values are kept for the modules closed later. */
    public abstract boolean isPersistKey(String key);

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putAll(Map<String, String> values) {
        params.putAll(values);
    }

    /** Appends the record as one line: name, create, update and use times, then the parameters. */
    public void writeCache(Context context, File file) {
        try {
            JSONObject object = new JSONObject();
            object.put("mna", getName());
            object.put("mct", createTime);
            object.put("mut", updateTime);
            object.put("mdu", expireTime);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            FileUtil.appendLine(file, object.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
