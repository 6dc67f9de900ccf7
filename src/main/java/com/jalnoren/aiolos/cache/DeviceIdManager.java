/*
 * Settles one device id and a type code at startup, keeps them in preferences and publishes them
 * to AiolosConfig.deviceKey and deviceKeyType for other modules. init picks a path by platform
 * type: a cached path that may look up an advertising id on a background thread, or a synchronous
 * path that asks DeviceInfo for a key. Both paths reuse a stored id when one exists. Otherwise
 * they fall back to a random "bb-" prefixed UUID with type "1", while an id from the system source
 * gets type "4".
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.business.advertising.AdvertisingIdHelper;
import com.jalnoren.aiolos.util.DeviceInfo;
import com.jalnoren.aiolos.util.PrefsHelper;

import java.util.UUID;

/**
 * 设备ID管理者
 */
public class DeviceIdManager {

    /**
     * 单例
     */
    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    /**
     * 上下文
     */
    private Context context;
    private String  channel;
    private String  extraInfo;

    /**
     * 设备key
     */
    private String  dataKey    = "dl_d";
    private String  backupKey  = "dl_b";
    /**
     * 设备key类型
     */
    private String  typeKey    = "dl_t";
    private String  guidKey    = "dl_g";
    /**
     * 临时默认设备ID
     */
    private String  deviceId   = "";
    /**
     * 临时设备ID类型
     */
    private String  deviceType = "";

    private DeviceIdManager() {
    }

    public static synchronized DeviceIdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channel, String extraInfo) {
        this.context = context;
        this.channel = channel;
        this.extraInfo = extraInfo;
        try {
            // Platform type "3" takes the cached path and any other value takes the synchronous
            // one; exceptions from either are only printed.
            if (AiolosConfig.platformType == "3") {
                initDeviceIdFromCache();
            } else {
                initDeviceIdSync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDeviceIdFromCache() {
        deviceId = getCachedId();
        deviceType = getCachedType();

        // 如果设备key为空，就使用gaid
        if ("".equals(deviceId)) {
            if (AiolosConfig.useSystemDeviceId) {
                // init returns before this thread sets AiolosConfig.deviceKey. An advertising id
                // found here is published but not saved to preferences, so the lookup runs again
                // on the next start; only the UUID fallback is saved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deviceId = AdvertisingIdHelper.fetchAdvertisingId(context);
                            deviceType = "4";

                            // 如果gaid为空，就用UUID方式生成一个，进行放入sp和内存中
                            if ("".equals(deviceId)) {
                                deviceId = "bb-" + UUID.randomUUID().toString();
                                deviceType = "1";
                                saveIdInPrefs(context, deviceId);
                                saveTypeInPrefs(context, deviceType);
                            }

                            AiolosConfig.deviceKey = deviceId;
                            AiolosConfig.deviceKeyType = deviceType;

                        } catch (Exception e) {
                            // Any failure of the lookup falls back to a saved UUID, just like an
                            // empty result.
                            deviceId = "bb-" + UUID.randomUUID().toString();
                            deviceType = "1";
                            saveIdInPrefs(context, deviceId);
                            saveTypeInPrefs(context, deviceType);
                            AiolosConfig.deviceKey = deviceId;
                            AiolosConfig.deviceKeyType = deviceType;
                        }
                    }
                }).start();
            } else {
                // Without system id use, the UUID is generated and saved synchronously.
                deviceId = "bb-" + UUID.randomUUID().toString();
                deviceType = "1";
                saveIdInPrefs(context, deviceId);
                saveTypeInPrefs(context, deviceType);
                AiolosConfig.deviceKey = deviceId;
                AiolosConfig.deviceKeyType = deviceType;
            }

        } else {
            // sp中存在并赋值
            AiolosConfig.deviceKey = deviceId;
            AiolosConfig.deviceKeyType = deviceType;
        }
    }

    private void initDeviceIdSync() {
        // 获取sp中的设备key和类型
        String deviceId = getCachedId();
        String deviceType = getCachedType();

        // 如果设备key为空，就走初始化流程
        if ("".equals(deviceId)) {
            //通过device_key获取
            if (AiolosConfig.useSystemDeviceId) {
                deviceId = DeviceInfo.getDeviceKey(context);
                deviceType = "4";
            }
            // A null or empty key from DeviceInfo is replaced by a UUID, so deviceId is non-empty
            // past this point and the save below always runs.
            if (deviceId == null || "".equals(deviceId)) {
                //用UUID方式生成
                deviceId = "bb-" + UUID.randomUUID().toString();
                deviceType = "1";
            }

            // 如果设备key不为空，把它存入sp
            if (deviceId != null && !"".equals(deviceId)) {
                saveIdInPrefs(context, deviceId);
                saveTypeInPrefs(context, deviceType);
            }
        }

        // 设备key放入内存备用
        AiolosConfig.deviceKey = deviceId;
        AiolosConfig.deviceKeyType = deviceType;
    }

    // ========== 缓存设备key ===========

    /**
     * 存储设备ID
     */
    public void saveDeviceId(String deviceId) {
        // Only for platform type "3", and only for a non-empty id; the value goes to AiolosConfig
        // in memory and is not written to preferences.
        if (AiolosConfig.platformType == "3") {
            // 存入内存备用
            if (null != deviceId && !"".equals(deviceId)) {
                AiolosConfig.deviceKey = deviceId;
            }
        }
    }

    /**
     * 是否存在设备ID
     */
    public boolean hasDeviceId() {
        return !"".equals(AiolosConfig.deviceKey);
    }

    /**
     * 从sp取出设备id
     */
    public String getCachedId() {
        // Returns "" when nothing is stored, which both init paths treat as no id.
        return PrefsHelper.getString(context, dataKey, "");
    }

    public String getCachedType() {
        return PrefsHelper.getString(context, typeKey, "");
    }

    /**
     * 将指定id存入sp
     */
    private void saveIdInPrefs(Context context, String id) {
        PrefsHelper.putString(context, dataKey, id);
    }

    /**
     * 将指定类型存入sp
     */
    private void saveTypeInPrefs(Context context, String type) {
        PrefsHelper.putString(context, typeKey, type);
    }

}
