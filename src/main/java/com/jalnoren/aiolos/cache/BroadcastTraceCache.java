/*
 * Handles a broadcast handshake between a source app and a target app, and buffers the resulting
 * trace records in a file for later reading. init stores the context, registers one dynamic
 * receiver for each of the two custom actions and, if this install is not yet marked, sends the
 * source-action broadcast. It then creates the cache file under the app's files directory. Records
 * queue in pendingRecords through addRecord, addRecordWithExtras and markTargetApp. flushRecords
 * appends the whole queue as one JSON array per line, and readCachedRecords with deleteCache drain
 * the file. onResume and onPause re-register or unregister both receivers and flush each time.
 */
package com.jalnoren.aiolos.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.business.traceappbroadcast.SourceAppBroadcastReceiver;
import com.jalnoren.aiolos.business.traceappbroadcast.TargetAppBroadcastReceiver;
import com.jalnoren.aiolos.model.TraceRecord;
import com.jalnoren.aiolos.model.TrackInfo;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.PrefsHelper;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广播方式的激活标记及其缓存
 */
public class BroadcastTraceCache {

    /**
     * Eagerly built singleton, so every caller shares one queue, one cache file handle and one
     * pair of receivers.
     */
    private static final BroadcastTraceCache INSTANCE = new BroadcastTraceCache();

    /**
     * 是否已经被广播标记
     */
    private String markedKey        = "brl_markedByBroadcast";
    /**
     * App第一次启动时间
     */
    private String firstStartupKey  = "brl_appFirstStartupTime";
    /**
     * Set by init; the preference reads, receiver registration and cache file location all depend
     * on it.
     */
    private Context context;
    private String  appName;
    private String  appKey;

    /**
     * 源应用广播接收器
     */
    private BroadcastReceiver sourceReceiver;
    /**
     * 目标应用广播接收器
     */
    private BroadcastReceiver targetReceiver;

    private BroadcastTraceCache() {
    }

    public static synchronized BroadcastTraceCache getInstance() {
        return INSTANCE;
    }

    /**
     * Receivers are registered before the source broadcast goes out. The cache file is created
     * last; if that throws, the IOException is only printed and flushRecords later finds the file
     * unwritable and skips the write.
     */
    public void init(Context context, String appName, String appKey) {
        this.context = context;
        this.appName = appName;
        this.appKey = appKey;

        // 注册广播
        registerTargetReceiver();
        registerSourceReceiver();

        // 发送源应用广播
        sendSourceBroadcast();

        try {
            createCacheFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows anything flushRecords throws, including checked exceptions it passes on through
     * rethrow.
     */
    public void flush() {
        try {
            flushRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration is guarded by null checks on the receiver fields, so calling this repeatedly
     * registers each receiver at most once.
     */
    public void onResume() {
        try {
            // 注册广播
            registerTargetReceiver();
            registerSourceReceiver();
            flushRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering resets both receiver fields to null, which lets the next onResume register
     * fresh receivers; the flush moves queued records to disk before the app leaves the
     * foreground.
     */
    public void onPause() {
        try {
            unregisterSourceReceiver();
            unregisterTargetReceiver();
            flushRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }


    /***************************************
     * 【cache】
     **************************************/
    /**
     * 待写入的记录
     */
    private ArrayList<TraceRecord> pendingRecords = new ArrayList<>();
    /**
     * 缓存文件
     */
    private File                   cacheFile;
    private String                 cacheFileName  = "broadcastreceivermark.cache";
    /**
     * Counts non-empty reads of the cache file since it was last cleared; deleteCache clears the
     * file only when this is above zero, then resets it.
     */
    private int                    cacheRound;

    /**
     * The null check makes this idempotent: later calls reuse the same File, and createNewFile
     * runs only when the file is absent.
     */
    private void createCacheFile() throws IOException {
        if (cacheFile == null) {
            File parentDir = context.getFilesDir();
            // 文件
            cacheFile = new File(parentDir, cacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        }
    }

    /**
     * 记录App第一次打开时间
     */
    public void recordFirstStartup(Context context) {
        // Overwrites the stored value with the current time in seconds on every call;
        // sendSourceBroadcast sends it as the activity time.
        PrefsHelper.putLong(context, firstStartupKey, TimeUtil.currentTimeSeconds());
    }

    /**
     * 获取App第一次启动时间
     */
    private long getFirstStartupTime() {
        // Returns 0 when nothing was stored, so the broadcast then carries the string "0".
        return PrefsHelper.getLong(context, firstStartupKey, 0L);
    }

    /**
     * 是否没有被广播标记过
     */
    private boolean isNotMarkedByBroadcast() {
        // markTargetApp sets this flag to true; from then on sendSourceBroadcast sends nothing.
        return !PrefsHelper.getBoolean(context, markedKey, false);
    }

    /**
     * 添加记录
     */
    public synchronized void addRecord(String trackId, String subPosition, String targetPackage) {

        // Builds a type "1" record stamped with the current second and blank target version, act
        // type, activity time and creative id. The record only sits in memory until a flush writes
        // it.
        try {

            // 包名
            String packageName = AiolosConfig.packageName;
            // 版本号
            String version = AiolosConfig.appVersion;
            // 时间
            String time = "" + TimeUtil.currentTimeSeconds();

            TraceRecord record = new TraceRecord();
            record.setRecordType("1");
            record.setSourcePackage(packageName);
            record.setTargetPackage(targetPackage);
            record.setSourceVersion(version);
            record.setTargetVersion("");
            record.setTrackId(trackId);
            record.setSubPosition(subPosition);
            record.setActType("");
            record.setClickTime(time);
            record.setActivityTime("");
            record.setCreativeId("");
            pendingRecords.add(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加记录，"tcs" 之外的最后一项作为记录的内容
     */
    public synchronized void addRecordWithExtras(String trackId, String subPosition, Map<String, String> extras) {

        // Nothing is recorded when extras is null or empty.
        try {
            if (extras != null && extras.size() > 0) {
                // 包名
                String packageName = AiolosConfig.packageName;
                String targetPackage = "";
                String version = AiolosConfig.appVersion;
                String actType = "";
                // 当前秒数
                String time = "" + TimeUtil.currentTimeSeconds();
                String creativeId = "";
                // 遍历数据
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    // The "tcs" entry fills creativeId, and every other entry overwrites
                    // targetPackage and actType, so the non-"tcs" entry iterated last wins.
                    // Iteration order depends on the Map passed in. Example: {"tcs":"c9",
                    // "pkg.a":"2"} yields targetPackage "pkg.a", actType "2", creativeId "c9".
                    if ("tcs".equals(entry.getKey())) {
                        creativeId = entry.getValue();
                        continue;
                    } else {
                        targetPackage = entry.getKey();
                        actType = entry.getValue();
                    }
                }


                TraceRecord record = new TraceRecord();
                record.setRecordType("1");
                record.setSourcePackage(packageName);
                record.setTargetPackage(targetPackage);
                record.setSourceVersion(version);
                record.setTargetVersion("");
                record.setTrackId(trackId);
                record.setSubPosition(subPosition);
                record.setActType(actType);
                record.setClickTime(time);
                record.setActivityTime("");
                record.setCreativeId(creativeId);
                pendingRecords.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记目标应用
     */
    public void markTargetApp(Map<String, String> data, Context context) {
        // The marked flag is set before the data is checked, so even a call with empty data stops
        // future source broadcasts, provided context is non-null.
        try {
            if (context != null) {
                // 设置已经被标记
                PrefsHelper.putBoolean(context, markedKey, true);
            }

            if (data != null && data.size() > 0) {
                TraceRecord record = new TraceRecord();
                record.setRecordType("2");
                // Every entry is also stored in preferences under its own key, which is where
                // buildTrackMap reads them back. Keys outside the switch are stored but leave the
                // record unchanged.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 存入sp
                    PrefsHelper.putString(context, key, value);

                    // A null key makes this switch throw, and the catch below then drops the
                    // record without queuing it.
                    switch (key) {
                        case "EXTRA_TARGET_APP_PACKAGENAME":
                            // 目标APP的包名
                            record.setTargetPackage(value);
                            break;
                        case "EXTRA_TARGET_APP_VERSION":
                            // 目标APP的版本号
                            record.setTargetVersion(value);
                            break;
                        case "EXTRA_TARGET_APP_ACTIVITY_TIME":
                            // 第一次启动目标APP的时间戳，单位：秒
                            record.setActivityTime(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_ID":
                            // 投放计划的ID
                            record.setTrackId(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_SUB_POSITION":
                            // 投放计划的子位置
                            record.setSubPosition(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_CS":
                            // 投放计划的创意ID
                            record.setCreativeId(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE":
                            // 目标APP期望的激活类型
                            record.setActType(value);
                            break;
                        case "EXTRA_SOURCE_APP_TRACK_CLICK_TIME":
                            // 点击投放计划的时间戳
                            record.setClickTime(value);
                            break;
                        case "EXTRA_SOURCE_APP_PACKAGENAME":
                            // 源APP的包名
                            record.setSourcePackage(value);
                            break;
                        case "EXTRA_SOURCE_APP_VERSION":
                            // 源APP的版本号
                            record.setSourceVersion(value);
                            break;
                    }

                }

                // Unlike the two add methods, a type "2" record is flushed at once rather than
                // waiting for a lifecycle flush.
                pendingRecords.add(record);

                // 写入缓存文件
                flushRecords();
                // Logs the source package from preferences, so it reads "" when no
                // EXTRA_SOURCE_APP_PACKAGENAME entry was ever stored.
                if (Aiolos.getInstance().isDebug()) {
                    Log.e("com.example.tracker", "\u3010babybus-aiolos\u3011-bbb-targetapp[" + AiolosConfig.packageName + "] is marked by sourceapp[" + PrefsHelper.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", "") + "]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建跟踪广播参数
     *
     * @return 没有投放计划ID时返回null
     */
    public Map<String, String> buildTrackMap() {
        // Reads back the values markTargetApp stored; any missing field comes out as "".
        Map<String, String> paramsMap;
        String s = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_ID", "");
        // An empty or absent track id means null is returned; otherwise the map holds "mak"="1"
        // plus eight fields under short keys.
        if (!"".equals(s)) {
            // 投放计划的ID
            String mid = s;
            // 投放计划的子位置
            String msp = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_SUB_POSITION", "");
            // 投放计划的创意ID
            String mcs = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_CS", "");
            // 目标APP期望的激活类型
            String map = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", "");
            // 目标 app 的首次启动时间戳
            String mat = PrefsHelper.getString(context, "EXTRA_TARGET_APP_ACTIVITY_TIME", "");
            // 源应用的点击时间戳
            String msc = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_TRACK_CLICK_TIME", "");
            // 源应用的包名
            String msg = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", "");
            // 源应用的版本号
            String msv = PrefsHelper.getString(context, "EXTRA_SOURCE_APP_VERSION", "");
            paramsMap = new HashMap<>();
            paramsMap.put("mak", "1");
            paramsMap.put("mid", mid);
            paramsMap.put("msp", msp);
            paramsMap.put("mcs", mcs);
            paramsMap.put("map", map);
            paramsMap.put("mat", mat);
            paramsMap.put("msc", msc);
            paramsMap.put("msg", msg);
            paramsMap.put("msv", msv);
            return paramsMap;
        }
        return null;
    }


    /***************************************
     * 【源应用广播】
     **************************************/
    /**
     * 发送源应用广播 - 带上本App的信息
     */
    private void sendSourceBroadcast() {

        // The payload describes this app as the target: its package, version and first startup
        // time. It goes out on the same action that registerSourceReceiver listens for, as an
        // ordered broadcast with no required permission.
        if (isNotMarkedByBroadcast()) {
            long firstStartupTime = getFirstStartupTime();
            Intent intent = new Intent();
            intent.setAction("com.jalnoren.aiolos.action.sourceapp");
            // 目标app的包名
            intent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", AiolosConfig.packageName);
            // 目标app的版本号
            intent.putExtra("EXTRA_TARGET_APP_VERSION", AiolosConfig.appVersion);
            // 第一次启动目标app的时间戳，单位：秒
            intent.putExtra("EXTRA_TARGET_APP_ACTIVITY_TIME", "" + firstStartupTime);
            context.sendOrderedBroadcast(intent, null);
        }
    }


    /***************************************
     * 【目标应用广播】
     **************************************/
    /**
     * 发送目标应用广播
     * <p>
     * # 广播发送方式：发送有序广播 context.sendOrderedBroadcast
     * # 接收广播方式：动态注册接收广播 context.registerReceiver
     */
    public void sendTargetBroadcast(TrackInfo track, Context context) {

        // A null track sends nothing. The context parameter is used instead of the stored field,
        // so this works even before init.
        if (track != null) {
            // 投放计划的ID
            String trackId = track.getTrackId();
            // 投放计划的子位置
            String subPosition = track.getSubPosition();
            // 投放计划的创意ID
            String creativeId = track.getCreativeId();

            // 目标app的包名
            String targetPackage = track.getTargetPackage();
            // 目标app的版本号
            String targetVersion = track.getAppVersion();
            // 目标APP期望的激活类型
            String actType = track.getActType();
            // 点击投放计划的时间
            String clickTime = track.getClickTime();

            Intent intent = new Intent();
            // The extra names match the keys markTargetApp switches on, so a receiver can turn
            // these extras into a type "2" record field for field.
            intent.setAction("com.jalnoren.aiolos.action.targetapp");
            // 目标App的包名
            intent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", targetPackage);
            intent.putExtra("EXTRA_TARGET_APP_VERSION", targetVersion);


            // 投放计划的ID
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_ID", trackId);
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION", subPosition);
            // 创意ID
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_CS", creativeId);
            // 目标APP期望的激活类型
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", actType);
            // 点击投放计划的时间
            intent.putExtra("EXTRA_SOURCE_APP_TRACK_CLICK_TIME", clickTime);


            // 本App的包名及版本号
            intent.putExtra("EXTRA_SOURCE_APP_PACKAGENAME", AiolosConfig.packageName);
            intent.putExtra("EXTRA_SOURCE_APP_VERSION", AiolosConfig.appVersion);
            context.sendOrderedBroadcast(intent, null);
        }
    }


    /***************************************
     * 【广播】
     **************************************/
    private void registerSourceReceiver() {
        // 注册源应用接收广播
        if (context != null && sourceReceiver == null) {
            // Created only when the field is null, so repeated calls never register a second
            // receiver for the action.
            sourceReceiver = new SourceAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalnoren.aiolos.action.sourceapp");
            context.registerReceiver(sourceReceiver, filter);
        }
    }

    private void unregisterSourceReceiver() {
        // 注销源应用接收广播
        if (context != null && sourceReceiver != null) {
            // Nulling the field after unregistering prevents a second unregister, which Android
            // rejects with IllegalArgumentException for a receiver that is not registered.
            context.unregisterReceiver(sourceReceiver);
            sourceReceiver = null;
        }
    }

    private void registerTargetReceiver() {
        // 注册目标应用接收广播
        if (context != null && targetReceiver == null) {
            // Guarded the same way as the source receiver: one registration per null-to-set
            // transition.
            targetReceiver = new TargetAppBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jalnoren.aiolos.action.targetapp");
            context.registerReceiver(targetReceiver, filter);
        }
    }

    private void unregisterTargetReceiver() {
        // 注销目标应用接收广播
        if (context != null && targetReceiver != null) {
            // Cleared so the next registerTargetReceiver can create and register a new receiver.
            context.unregisterReceiver(targetReceiver);
            targetReceiver = null;
        }
    }


    /***************************************
     * 【缓存】
     **************************************/

    /**
     * 写入数据
     */
    private void flushRecords() {
        try {
            // Each flush writes one line holding a JSON array of every queued record with short
            // keys. For example, two queued records become one line "[{...},{...}]", and
            // readCachedRecords later splits it back into two objects.
            if (pendingRecords != null && pendingRecords.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TraceRecord record : pendingRecords) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("utp", record.getRecordType());
                    jsonObject.put("uso", record.getSourcePackage());
                    jsonObject.put("uto", record.getTargetPackage());
                    jsonObject.put("usv", record.getSourceVersion());
                    jsonObject.put("utv", record.getTargetVersion());
                    jsonObject.put("ur1", record.getTrackId());
                    jsonObject.put("ur2", record.getSubPosition());
                    jsonObject.put("uic", record.getActType());
                    jsonObject.put("uct", record.getClickTime());
                    jsonObject.put("uit", record.getActivityTime());
                    jsonObject.put("ucs", record.getCreativeId());
                    jsonArray.put(jsonObject);
                }

                // The write happens only when the file was created and is writable.
                if (cacheFile != null && cacheFile.canWrite() && jsonArray != null) {
                    FileUtil.appendLine(cacheFile, jsonArray.toString(), true);
                }
                // The queue is cleared even when the file write was skipped above.
                pendingRecords.clear();
            }

        } catch (Throwable e) {
            // JSONException and other checked failures leave through rethrow without a throws
            // clause; the queue is then not cleared.
            throw rethrow(e);
        }
    }

    /**
     * 读取缓存
     */
    public  JSONArray readCachedRecords() {
        // Parses every line as a JSON array and concatenates their objects into one flat array. An
        // empty or missing file yields an empty array and leaves cacheRound unchanged. A malformed
        // line makes the whole read throw.
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<String> stringList = FileUtil.readLines(cacheFile);
            if (stringList != null && stringList.size() > 0) {
                cacheRound++;
                for (int i = 0; i < stringList.size(); i++) {
                    JSONArray jsonArray1 = new JSONArray(stringList.get(i));
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        jsonArray.put(jsonArray1.getJSONObject(j));
                    }
                }
            }
            return jsonArray;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 清空缓存文件
     */
    public void deleteCache() {
        // Clearing requires at least one non-empty read since the last clear, so calling this
        // without a prior readCachedRecords leaves the file untouched.
        if (cacheRound > 0) {
            FileUtil.clearFile(cacheFile);
            cacheRound = 0;
        }
    }

    /**
     * 原样抛出异常，受检异常无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the compiler accepts rethrowing
        // a checked exception without a declaration. The method never returns normally; its return
        // type only lets callers write "throw rethrow(e)" so the branch ends.
        throw (T) thrown;
    }


}
