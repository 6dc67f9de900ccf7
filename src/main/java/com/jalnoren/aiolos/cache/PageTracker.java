/*
 * Tracks screen switches and view visits in memory as PageRecord entries, through one process-wide
 * instance. init must run first: it creates the record list, opens the cache file and asks the
 * server whether reporting is on. recordView feeds addRecord, which numbers screens and views and
 * closes the previous screen with its duration. The session listener closes the open screen and
 * the last view when a session pauses or times out. saveRecords then appends the batch as one JSON
 * line and reset clears the counters, and loadRecords reads every saved line back as one flat
 * array.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.CrashManager;
import com.jalnoren.aiolos.crypto.StringCipher;
import com.jalnoren.aiolos.interfaces.LifecycleListener;
import com.jalnoren.aiolos.model.PageRecord;
import com.jalnoren.aiolos.network.HttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.GzipBase64;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面访问跟踪
 */
public class PageTracker {

    /**
     * Created eagerly, so getInstance only returns it and never builds a second tracker.
     */
    private static final PageTracker instance = new PageTracker();
    private Context context;
    private File cacheFile;// 缓存文件
    /**
     * Null until init. reset clears it without a null check, so init must have run before reset or
     * clearCache.
     */
    private ArrayList<PageRecord> records;
    /**
     * 缓存文件名
     */
    private String cacheFileName = "page_tracking.cache";
    private String appKey, channel;

    //本地记录跟踪相关参数，属于缓存的元数据范畴
    private long lastTimestamp;
    /**
     * Screen name plus view name of the last view recorded. A consecutive repeat of the same key
     * counts as another visit, not a new record.
     */
    private String lastRecordKey = "";
    /**
     * screenSequence counts screens and viewSequence counts views within the current screen,
     * restarting at each screen switch. eventSequence counts views across screens. All three
     * restart at reset.
     */
    private int screenSequence;
    private int viewSequence;
    private int eventSequence;
    /**
     * Set only by onSessionEnd, so records made before the first session end carry the initial
     * null.
     */
    private String sessionId;

    /**
     * False until the server answers with status "1". While false, saveRecords drops batches
     * instead of writing them.
     */
    public boolean reportEnabled;

    private PageTracker() {
    }

    public static synchronized PageTracker getInstance() {
        return instance;
    }

    public void init(final Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        // A new list on every init, so unsaved records from an earlier init are dropped.
        records = new ArrayList<>();
        //创建或打开缓存文件
        openCacheFile();
        //请求上报开关
        fetchReportStatus();
    }

    private void openCacheFile() {
        cacheFile = FileUtil.getOrCreateFile(context, cacheFileName);
    }

    /**
     * Runs asynchronously. Until a response arrives, reportEnabled keeps its previous value.
     */
    public void fetchReportStatus() {
        String url = StringCipher.combine(AiolosConfig.baseUrl, StringCipher.decrypt("PtRYi3sp7TOR69UrKEIicA=="));
        JSONObject reportObject = new JSONObject();
        try {
            reportObject.put("app_key", appKey);
            reportObject.put("version", AiolosConfig.sdkVersion);
        } catch (JSONException e) {
            // A JSONException can only come from put, and it is rethrown unchecked.
            throw sneakyThrow(e);
        }
        Map<String, String> params = new HashMap<>();
        // The JSON body is gzip-compressed and base64-encoded, then sent as the single form field
        // "data".
        params.put("data", GzipBase64.compressToBase64(reportObject.toString()));
        HttpManager.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    if (response.isSuccessful()) {
                        try {
                            // Any status other than "1" turns reporting off. A non-JSON body or a
                            // missing status is caught and leaves the flag unchanged, as does a
                            // failed or unsuccessful call.
                            if ("1".equals(new JSONObject(response.body().string()).getString("status"))) {
                                PageTracker.this.reportEnabled = true;
                            } else {
                                PageTracker.this.reportEnabled = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /*---Android生命周期监听begin---*/
    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /*---Android生命周期监听end---*/

    public LifecycleListener getLifecycleListener() {
        // A new listener on each call, but every listener writes the same tracker state.
        return new LifecycleListener() {

            @Override
            public void onSessionStart(boolean includeLast, long sessionDuration) {

            }

            @Override
            public void onSessionEnd(boolean onPause, long timestamp, String sessionId) {
                // sessionId and lastTimestamp are stored even when onPause is false. In that case
                // nothing else happens.
                PageTracker.this.sessionId = sessionId;
                lastTimestamp = timestamp;
                try {
                    long currentTime = TimeUtil.currentTimeSeconds();
                    if (onPause && records != null && records.size() > 0) {
                        PageRecord openRecord = findOpenRecord();
                        if (openRecord != null) {
                            openRecord.setScreenEnded("1");
                            // Duration is now minus start minus lastTimestamp. With start 1000,
                            // now 1300 and timestamp 60, the result is 240.
                            openRecord.setScreenDuration(currentTime - openRecord.getStartTime() - lastTimestamp);
                        }
                        PageRecord record = findLatestNamedRecord();
                        if (record != null) {
                            record.setViewEnded("1");
                        }
                        // reset() clears the in-memory records, so saveRecords runs before it.
                        saveRecords();
                        reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSessionTimeout(long timestamp) {
                try {
                    long currentTime = TimeUtil.currentTimeSeconds();

                    if (records != null && records.size() > 0) {
                        PageRecord openRecord = findOpenRecord();
                        if (openRecord != null) {
                            openRecord.setScreenEnded("1");
                            openRecord.setScreenDuration(currentTime - openRecord.getStartTime() - lastTimestamp);
                        }
                        PageRecord record = findLatestNamedRecord();
                        if (record != null) {
                            record.setViewEnded("1");
                        }
                        saveRecords();
                        reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void resetLastTimestamp() {
        lastTimestamp = 0;
    }

    private void resetLastRecordKey() {
        lastRecordKey = "";
    }

    private void resetViewSequence() {
        viewSequence = 0;
    }

    private void resetScreenSequence() {
        screenSequence = 0;
    }

    private void resetEventSequence() {
        eventSequence = 0;
    }

    /**
     * The record is added before the crash manager is told, so it already exists when the active
     * page changes there.
     */
    public void recordView(String screenName, String viewName) {
        addRecord(screenName, viewName);
        // 通知崩溃管理当前激活的页面
        CrashManager.get().viewActivating(screenName, viewName);
        // The view is logged only when logging is switched on in the log config.
        if (AiolosLogConfig.getInstance().isLogEnabled()) {
            Log.e("com.example.kidsapp", "\u3010kidsapp-aiolos\u3011viewActivating:[screenName:" + screenName + ",spriteName:" + viewName + "]");
        }
    }

    /**
     * 添加view访问记录；gameName为空时记录一次屏幕切换
     */
    private void addRecord(String screenName, String viewName) {
        // An empty screenName is ignored. A null or empty viewName means a screen switch, anything
        // else is a view.
        if (records == null || screenName == null || "".equals(screenName)) {
            return;
        }
        // Screen-switch branch: a new screen record that restarts view numbering.
        if (viewName == null || "".equals(viewName)) {
            // 重置
            resetViewSequence();
            long currentTime = TimeUtil.currentTimeSeconds();

            PageRecord record = new PageRecord();
            // 屏幕名称
            record.setSessionId(sessionId);
            record.setStartTime(currentTime);
            record.setScreenName(screenName);

            resetViewSequence();
            // Screens are numbered from 1 after each reset: the first screen gets index 1, the
            // next 2.
            screenSequence++;
            record.setScreenIndex(screenSequence);
            if (records.size() > 0) {
                // Closes the previous open screen record with its duration and stores its name as
                // this record's lastScreenName. lastTimestamp is cleared so it is subtracted only
                // once.
                PageRecord lastOpenRecord = findOpenRecord();
                if (lastOpenRecord != null) {
                    // lastTimestamp is subtracted from the closed screen's time before it is
                    // cleared just below.
                    lastOpenRecord.setScreenDuration(currentTime - lastOpenRecord.getStartTime() - lastTimestamp);
                    record.setLastScreenName(lastOpenRecord.getScreenName());
                    resetLastTimestamp();
                }
            }
            records.add(record);
        } else {
            String recordKey = screenName + viewName;
            if (recordKey == null || "".equals(recordKey)) {
                return;
            }
            // Example: Home/A followed by Home/A again raises the latest named record's count to 2
            // and adds no record.
            if (lastRecordKey.equals(recordKey)) {
                if (records.size() > 0) {
                    PageRecord latestNamedRecord = findLatestNamedRecord();
                    if (latestNamedRecord != null) {
                        // 重复访问同一页面，访问次数+1
                        latestNamedRecord.setViewCount(latestNamedRecord.getViewCount() + 1);
                    }
                }
            } else {
                long currentTime = TimeUtil.currentTimeSeconds();

                PageRecord record = new PageRecord();
                // 屏幕名称
                record.setSessionId(sessionId);
                record.setViewName(viewName);
                record.setScreenName(screenName);
                record.setViewTime(currentTime);
                // 访问次数
                record.setViewCount(1);
                // Example: screen S1, views a and b, then screen S2 and view c gives view indexes
                // 1, 2, 3 and view sequences 1, 2, 1.
                eventSequence++;
                record.setViewIndex(eventSequence);
                viewSequence++;
                record.setViewSequence(viewSequence);

                if (records.size() > 0) {
                    PageRecord latestNamedRecord = findLatestNamedRecord();
                    if (latestNamedRecord != null) {
                        // Links this view to the view recorded before it, which may belong to an
                        // earlier screen.
                        record.setLastViewName(latestNamedRecord.getViewName());
                    }
                }
                records.add(record);
            }
            lastRecordKey = recordKey;
        }
    }

    /**
     * 找到最近一条viewName为空的记录
     */
    public PageRecord findOpenRecord() {
        if (records != null && records.size() > 0) {
            // Searches newest first, so the most recent screen record wins.
            for (int i = records.size() - 1; i >= 0; i--) {
                PageRecord record = records.get(i);
                // Only an empty-string viewName matches here. A null viewName matches
                // findLatestNamedRecord instead.
                if ("".equals(record.getViewName())) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * 找到最近一条viewName不为空的记录
     */
    public PageRecord findLatestNamedRecord() {
        if (records != null && records.size() > 0) {
            for (int i = records.size() - 1; i >= 0; i--) {
                PageRecord record = records.get(i);
                // Any viewName other than the empty string matches here, null included.
                if (!"".equals(record.getViewName())) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * 将内存中的记录写入缓存文件，并清空内存中的记录
     */
    public void saveRecords() {
        // Without a cache file nothing is serialized and the in-memory records are kept.
        if (cacheFile == null) {
            return;
        }
        try {
            // Holds the list's lock while it is serialized and cleared.
            synchronized (records) {
                JSONArray array = new JSONArray();
                for (PageRecord record : records) {
                    JSONObject obj = new JSONObject();
                    // Each record becomes an object with short keys. loadRecords returns these
                    // objects as they are.
                    obj.put("vna", record.getViewName());
                    obj.put("vcc", record.getViewCount());
                    obj.put("vct", record.getViewTime());
                    obj.put("vin", record.getViewIndex());
                    obj.put("vis", record.getViewSequence());
                    obj.put("sid", record.getSessionId());
                    obj.put("vlv", record.getLastViewName());
                    obj.put("ved", record.getViewEnded());
                    obj.put("sna", record.getScreenName());
                    obj.put("sin", record.getScreenIndex());
                    obj.put("set", record.getStartTime());
                    obj.put("ssd", record.getScreenDuration());
                    obj.put("sls", record.getLastScreenName());
                    obj.put("sed", record.getScreenEnded());
                    obj.put("scm", record.getDeviceModel());
                    obj.put("sch", record.getOsName());
                    obj.put("vcm", record.getDeviceBrand());
                    obj.put("vch", record.getOsType());
                    array.put(obj);
                }
                // An empty list writes no line, but the clear below still runs.
                if (array.length() > 0) {
                    String data = array.toString();
                    if (reportEnabled) {
                        // The whole batch is appended as one line holding a JSON array, which is
                        // the format loadRecords expects.
                        FileUtil.appendLine(cacheFile, data, true);
                    }
                }
                //移除
                records.clear();
            }
        } catch (Exception e) {
            // Serialization or write errors reach the caller unchecked, before the list is
            // cleared.
            throw sneakyThrow(e);
        }
    }

    /**
     * 加载数据缓存文件，每行是一个Json数组
     */
    public JSONArray loadRecords() {
        try {
            JSONArray array = new JSONArray();
            ArrayList<String> data = FileUtil.readLines(cacheFile);
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    // Lines are flattened in file order. A line [a,b] and a line [c] give [a,b,c].
                    JSONArray tempArray = new JSONArray(data.get(i));
                    for (int j = 0; j < tempArray.length(); j++) {
                        array.put(tempArray.getJSONObject(j));
                    }
                }
            }
            return array;
        } catch (Exception e) {
            // A line that is not a JSON array of objects aborts the whole load and is rethrown
            // unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        if (cacheFile != null) {
            // Empties the file and also resets the in-memory records and counters.
            FileUtil.clearFile(cacheFile);
            reset();
        }
    }

    /**
     * 内存中的记录
     */
    public ArrayList<PageRecord> getRecords() {
        // The live list itself, so changes made by the caller reach the tracker.
        return records;
    }

    /**
     * 获取上一次时间戳
     *
     * @return 时间戳
     */
    public long getLastTimestamp() {
        // Holds the last session-end timestamp until a screen switch or reset clears it.
        return lastTimestamp;
    }

    /**
     * 重置内存中的数据和参数，以便重新计数
     */
    public void reset() {
        // Clears every counter and the last key, so numbering after reset starts again at 1.
        resetLastTimestamp();
        resetLastRecordKey();
        resetScreenSequence();
        resetViewSequence();
        resetEventSequence();
        records.clear();
    }

    /**
     * 不声明受检异常地将其原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Same unchecked rethrow as in the advertising helper. The return type allows throw
        // sneakyThrow(e).
        throw (T) throwable;
    }

}
