/*
 * Collects analytics events in an in-memory queue and appends them to event.cache, one JSON object
 * per line, for later reading and clearing. init creates the queue and file and initialises
 * EventTimer. Session start and end and timed events are handed to EventTimer. recordEvent and
 * recordEventWithValue build an event stamped with the current second, queue it and flush at once;
 * recordEventAndFlush ends a timed event in EventTimer and then flushes.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.model.EventInfo;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 事件总缓存
 */
public class EventCache {

    private static final EventCache INSTANCE = new EventCache();

    private Context context;
    private String  channel;
    private String  extraInfo;

    /**
     * 事件实体
     */
    private CopyOnWriteArrayList<EventInfo> eventQueue;
    /**
     * 本地事件缓存文件
     */
    private File                             eventCacheFile;
    /**
     * 事件缓存文件名
     */
    private String                           eventCacheFileName = "event.cache";

    private EventCache() {
    }

    public static synchronized EventCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channel, String extraInfo) {
        this.context = context;
        this.channel = channel;
        this.extraInfo = extraInfo;
        // Until init runs, eventQueue is null and addEvent drops events without error.
        initEventCacheFile();
        EventTimer.getInstance().init(context);
    }


    /**
     * 启动会话
     */
    public void startSession() {
        EventTimer.getInstance().update();
    }

    /**
     * 释放会话
     */
    public void endSession() {
        EventTimer.getInstance().release();
    }

    /**
     * Instant event: type "0", duration "0", start time in seconds and the session id current at
     * call time; label and extra stay unset.
     */
    public void recordEvent(String eventId) {
        EventInfo eventInfoDetail = new EventInfo();

        eventInfoDetail.setEventId(eventId);
        eventInfoDetail.setSessionId(AiolosConfig.sessionId);
        eventInfoDetail.setEventType("0");
        eventInfoDetail.setStartTime("" + TimeUtil.currentTimeSeconds());
        eventInfoDetail.setDuration("0");
        eventInfoDetail.setAppVersion(AiolosConfig.appVersion);
        addEvent(eventInfoDetail);
        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 记录用户事件详情
     */
    public void recordEventWithValue(String eventId, String eventValue, String eventAttributes) {

        EventInfo eventInfoDetail = new EventInfo();

        eventInfoDetail.setEventId(eventId);
        eventInfoDetail.setSessionId(AiolosConfig.sessionId);
        eventInfoDetail.setEventType("0");
        eventInfoDetail.setStartTime("" + TimeUtil.currentTimeSeconds());
        eventInfoDetail.setDuration("0");
        // Beyond recordEvent's fields, the event value becomes the label and the attributes string
        // the extra.
        eventInfoDetail.setLabel(eventValue);
        eventInfoDetail.setExtra(eventAttributes);

        eventInfoDetail.setAppVersion(AiolosConfig.appVersion);
        addEvent(eventInfoDetail);

        try {
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录自定义需要在计时时处理的事件
     */
    public void recordAppEvent(String eventId) {
        // Timed events are kept by EventTimer rather than this queue; recordEventAndFlush ends
        // them.
        EventTimer.getInstance().startEvent(eventId);
    }

    public void recordAppEventDetail(String eventId, String eventValue, String eventAttributes) {
        EventTimer.getInstance().startEventWithParams(eventId, eventValue, eventAttributes);
    }


    public void recordEventAndFlush(String eventId) {

        EventTimer.getInstance().endEvent(eventId);
        try {
            // Writes whatever is queued once EventTimer has ended the event; failures are only
            // printed.
            flushEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回缓存的事件
     */
    public List<String> getCachedEvents() {
        return readCachedEvents();
    }


    /**
     * 添加事件实体
     */
    public void addEvent(EventInfo event) {
        // Null events, and events added before init, are ignored.
        if (event != null && eventQueue != null) {
            eventQueue.add(event);
        }
    }


    /**
     * 清空事件本地缓存
     */
    public void clearEvents() {
        clearEventCache();
    }


    /**
     * 创建或者获取事件缓存文件
     */
    private void initEventCacheFile() {
        // The queue is created once and survives repeated init calls; the file reference is
        // fetched again on each call.
        if (eventQueue == null) {
            eventQueue = new CopyOnWriteArrayList<EventInfo>();
        }
        eventCacheFile = FileUtil.getOrCreateFile(context, eventCacheFileName);
    }


    /**
     * 刷事件数据到file缓存
     */
    public void flushEvents() {

        try {
            // Each event is appended as its own line, unlike the broadcast cache, which writes one
            // array per flush. clear runs only after every append succeeds, so a failure part way
            // through leaves the queue intact.
            if (eventQueue != null && eventQueue.size() > 0) {
                JSONObject jsonObject;
                for (EventInfo eventInfoDetail : eventQueue) {
                    jsonObject = new JSONObject();
                    jsonObject.put("eid", eventInfoDetail.getEventId());
                    jsonObject.put("eud", eventInfoDetail.getSessionId());
                    jsonObject.put("etp", eventInfoDetail.getEventType());
                    jsonObject.put("eva", eventInfoDetail.getStartTime());
                    jsonObject.put("eex", eventInfoDetail.getDuration());
                    jsonObject.put("ea1", eventInfoDetail.getLabel());
                    jsonObject.put("ea2", eventInfoDetail.getExtra());
                    jsonObject.put("ave", eventInfoDetail.getAppVersion());
                    String dataString = jsonObject.toString();
                    FileUtil.appendLine(eventCacheFile, dataString, true);
                }
                eventQueue.clear();
                if (AiolosLogConfig.getInstance().isLogEnabled()) {
                    Log.e("com.example.tracker", "\u3010babybus-aiolos\u3011EventLogic writeDataEventToCache success!");
                }
            }
        } catch (Throwable e) {
            // Checked exceptions such as JSONException pass through rethrow undeclared; the
            // callers in this class catch them as Exception.
            throw rethrow(e);
        }
    }

    /**
     * 读取已缓存的事件
     */
    public List<String> readCachedEvents() {
        // The result comes straight from FileUtil.readLines; getCachedEvents returns the same
        // thing.
        return FileUtil.readLines(eventCacheFile);
    }

    /**
     * 清空事件缓存
     */
    public void clearEventCache() {
        // Clears the file unconditionally, with no read-count check like the one in
        // BroadcastTraceCache.deleteCache.
        FileUtil.clearFile(eventCacheFile);
    }


    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * 原样抛出异常，受检异常无需声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in BroadcastTraceCache: T is inferred as an unchecked type,
        // and the method only ever throws.
        throw (T) thrown;
    }

}
