/*
 * Tracks foreground sessions for the analytics SDK and ships the cached events to a server.
 * startSession opens a new session id on first use or after a long enough gap, flushes events
 * still in the cache, and hands the stored total of earlier use time to a listener. pauseSession,
 * stopSession, onExit and onCrash measure the time since startTime, add it to that stored total
 * and record it as a session event. pause, exit and crash then call upload, which sends a GET,
 * then POSTs an encrypted payload built from the event cache, several other caches and stored user
 * profile values. init or enable must set the context before any other call, since every
 * preference and network check uses it.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.CrashManager;
import com.jalnoren.aiolos.crypto.CipherUtil;
import com.jalnoren.aiolos.crypto.StringCipher;
import com.jalnoren.aiolos.interfaces.IGetAppLastUseDurationListener;
import com.jalnoren.aiolos.interfaces.IOnExitListener;
import com.jalnoren.aiolos.interfaces.LifecycleListener;
import com.jalnoren.aiolos.model.ContentBean;
import com.jalnoren.aiolos.model.EventInfo;
import com.jalnoren.aiolos.model.AppBean;
import com.jalnoren.aiolos.model.DeviceBean;
import com.jalnoren.aiolos.network.HttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import com.jalnoren.aiolos.util.GzipBase64;
import com.jalnoren.aiolos.util.KeyHolder;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.PrefsHelper;
import com.jalnoren.aiolos.util.ReentryGuard;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsageReporter {

    /**
     * Created eagerly in the static initializer, so the field is set before getInstance can run.
     */
    private static final UsageReporter instance = new UsageReporter();
    private String sendTimeKey = "eventlogic_sendtime";
    /**
     * Preference key for the total use time summed over every pause, stop, exit and crash;
     * startSession hands it out and sets it back to zero when a new session opens.
     */
    private String lastUseDurationKey = "aiolos_last_use_duration";
    private Context context;
    /**
     * True after init and after an idle gap longer than the timeout; startSession clears it only
     * after notifying listeners, so they can see whether this start opened a new session.
     */
    private boolean newSession;
    /**
     * Values from TimeUtil.currentTimeSeconds: startTime marks when the current foreground stretch
     * began, and endTime marks when the app last left it.
     */
    private long startTime;
    private long endTime;
    private long currentTime;
    /**
     * Gap between the last endTime and the latest start; it is passed to listeners through
     * notifyEnd.
     */
    private long idleTime;
    private String appKey;
    private String appChannel;
    //标记每个session，如果是同一个session，该值是一致的
    private String sessionId = "0";
    /**
     * Created lazily by startSession and used up, then nulled, by pause, stop, exit or crash, so
     * each foreground stretch records at most one session event.
     */
    private Session session;

    private IGetAppLastUseDurationListener lastUseListener;

    /**
     * Keyed by the listener's class name, so registering a second object of the same class
     * replaces the first.
     */
    private Map<String, LifecycleListener> listeners = new HashMap<>();
    private boolean enabled;
    /**
     * Value of the "timestamp" header from the last GET in upload, written as "ntp" in the
     * payload; null until a GET succeeds.
     */
    private String serverTime;
    /**
     * 退出回调
     */
    private IOnExitListener exitListener;
    /**
     * The Handler(Callback) constructor binds to the Looper of the current thread, which here is
     * whichever thread first loads this class. The callback calls the exit listener once and then
     * nulls it, so whichever comes first, the delayed message or the upload callback, does the
     * exit and the other finds null.
     */
    private Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(exitListener != null){
                exitListener.onExit();
                exitListener = null;
            }
            return false;
        }
    });

    /**
     * Preference keys for the user profile values that setBaseUser writes, clearBaseUser blanks
     * and buildPayload reads.
     */
    private String yearKey = "base_u_y";       //年
    private String monthKey = "base_u_m";      //月
    private String bsxKey = "base_u_s";        //属相
    private String bagKey = "base_u_g";        //年级
    private String tagKey = "base_u_t";        //个性标签
    /**
     * Set to "1" by markLongUse; only clearBaseUser-style blanking is absent for it here.
     */
    private String tenKey = "base_u_n";        //长使user
    private String uctKey = "base_u_c";        //城市

    private UsageReporter() {

    }

    public synchronized static UsageReporter getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @param appKey     应用key
     * @param appChannel 应用渠道
     */
    public void init(Context context, String appKey, String appChannel) {
        // Setting newSession makes the next startSession open a fresh session whatever endTime
        // holds.
        this.context = context;
        this.appKey = appKey;
        this.appChannel = appChannel;
        this.newSession = true;
    }

    public void startSession() {
        currentTime = TimeUtil.currentTimeSeconds();
        // endTime is nonzero only after stop, exit, crash or a pause that passed the lock. On
        // first launch it is 0, so the idle check is skipped.
        if (endTime != 0) {
            startTime = currentTime;
            idleTime = startTime - endTime;
            //超时时间
            long timeout = AiolosConfig.platformType == "3" ? 30 * 60 : 30;
            // The comparison is strict, so an idle time exactly equal to the timeout keeps the
            // current session.
            if (idleTime > timeout) {
                sessionId = "0";
                newSession = true;
            }
        }
        if (newSession) {
            sessionId = UUID.randomUUID() + "";
            AiolosConfig.sessionId = sessionId;

            // A fixed event id is recorded each time a new session opens.
            Aiolos.getInstance().recordEvent("app-83453d9998a24a0f821b456ecb907b78");

            //新会话，上报之前的数据
            try {
                // Exceptions are only printed, so a failed flush does not stop the session from
                // starting.
                EventCache.getInstance().flushEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener gets the total only if one is set and the total is positive. The total
            // is zeroed either way, so without a listener the value is discarded.
            long lastUseDuration = PrefsHelper.getLong2(context, lastUseDurationKey, 0);
            if (lastUseDuration > 0 && lastUseListener != null) {
                lastUseListener.receive(lastUseDuration);
            }

            if (lastUseDuration > 0) {
                PrefsHelper.putLong(context, lastUseDurationKey, 0);
            }
        }
        // This only triggers when no earlier start set startTime, for example on first launch. If
        // endTime was left at 0 by a locked pause, the old startTime stays.
        if (startTime == 0) {
            startTime = currentTime;
        }

        if (session == null) {
            session = new Session();
        }

        // Listeners are told the idle time only when ReentryGuard reports a first entry;
        // newSession still holds this call's value at that point.
        if (ReentryGuard.wasFirstEntry(context)) {
            notifyEnd(idleTime);
        }

        newSession = false;
    }

    public void pauseSession() {
        // Zeroed before the lock check, so a locked pause leaves endTime at 0 and the next
        // startSession skips the idle test.
        endTime = 0;
        if (ReentryGuard.isLocked(context)) {
            return;
        }

        try {
            endTime = TimeUtil.currentTimeSeconds();

            long duration = endTime - startTime;

            // After startSession, newSession is false here, so listeners receive false along with
            // the foreground duration.
            notifyStart(duration);

            // Read, add, write: e.g. a stored 120 plus a duration of 45 stores 165.
            long theLastDuration = PrefsHelper.getLong2(context, lastUseDurationKey, 0);
            PrefsHelper.putLong(context, lastUseDurationKey, theLastDuration + duration);
            if (session != null) {
                session.setStartTime(startTime);
                session.setSessionId(sessionId);
                // Fixed event id under which every session record is stored.
                session.setAppKey("app-234e475b42244c488f7b7c6c6a16dc6c");
                session.setDuration(duration);
                markLongUse(duration);
                session.setValid(true);
                // Must run before session is nulled, because recordSession reads the session and
                // does nothing when it is null.
                recordSession();
                session = null;
            }
            // Type 2 uploads without any exit or crash handling afterwards.
            upload(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户离开的时间
     */
    public void stopSession() {
        // Does the same bookkeeping as pauseSession but skips the lock check and upload, notifies
        // listeners through onSessionTimeout, and lets exceptions propagate.
        endTime = TimeUtil.currentTimeSeconds();

        long duration = endTime - startTime;

        notifyUpdate(duration);

        long theLastDuration = PrefsHelper.getLong2(context, lastUseDurationKey, 0);
        PrefsHelper.putLong(context, lastUseDurationKey, theLastDuration + duration);
        if (session != null) {
            session.setStartTime(startTime);
            session.setSessionId(sessionId);
            session.setAppKey("app-234e475b42244c488f7b7c6c6a16dc6c");
            session.setDuration(duration);
            markLongUse(duration);
            session.setValid(true);
            recordSession();
            session = null;
        }
    }

    /**
     * 设置退出回调
     *
     * @param exitListener - 退出回调
     */
    public void onExit(IOnExitListener exitListener) {
        // Records the final stretch and then tries one last upload whose answer, or the 3000 ms
        // timer, calls the given exit listener.
        try {
            endTime = TimeUtil.currentTimeSeconds();

            long duration = endTime - startTime;

            notifyUpdate(duration);

            long theLastDuration = PrefsHelper.getLong2(context, lastUseDurationKey, 0);
            PrefsHelper.putLong(context, lastUseDurationKey, theLastDuration + duration);
            if (session != null) {
                session.setStartTime(startTime);
                session.setSessionId(sessionId);
                session.setAppKey("app-234e475b42244c488f7b7c6c6a16dc6c");
                session.setDuration(duration);
                markLongUse(duration);
                session.setValid(true);
                recordSession();
                session = null;
            }
            // Stored before upload so the POST callbacks and exitHandler can reach it.
            this.exitListener = exitListener;
            // Uses the same three conditions as upload's guard. When any fails, the listener is
            // called at once and stays set rather than being nulled.
            if (NetworkUtil.isNetworkAvailable(context) && RegionInfo.getInstance().isReady() && DeviceIdManager.getInstance().hasDeviceId()) {
                //有网络
                upload(3);
            } else {
                if (this.exitListener != null) {
                    this.exitListener.onExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other closing paths, this one does not call markLongUse.
     */
    public void onCrash() {
        endTime = TimeUtil.currentTimeSeconds();

        long duration = endTime - startTime;

        notifyUpdate(duration);

        long theLastDuration = PrefsHelper.getLong2(context, lastUseDurationKey, 0);
        PrefsHelper.putLong(context, lastUseDurationKey, theLastDuration + duration);
        if (session != null) {
            session.setStartTime(startTime);
            session.setSessionId(sessionId);
            session.setAppKey("app-234e475b42244c488f7b7c6c6a16dc6c");
            session.setDuration(duration);
            session.setValid(true);
            recordSession();
            session = null;
        }

        // Runs the checks and upload off the calling thread. If the conditions fail, this method
        // never calls defaultUnCaughtExceptionHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context) && RegionInfo.getInstance().isReady() && DeviceIdManager.getInstance().hasDeviceId()) {
                    try {
                        //有网络
                        upload(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called from startSession; gives each listener newSession, the idle time and the current
     * session id.
     */
    public void notifyEnd(long idle) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, LifecycleListener> entry : listeners.entrySet()) {
                LifecycleListener listener = entry.getValue();
                listener.onSessionEnd(newSession, idle, sessionId);
            }
        }
    }

    /**
     * Called from pauseSession with the length of the foreground stretch.
     */
    public void notifyStart(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, LifecycleListener> entry : listeners.entrySet()) {
                LifecycleListener listener = entry.getValue();
                listener.onSessionStart(newSession, duration);
            }
        }
    }

    /**
     * Called from stopSession, onExit and onCrash with the length of the foreground stretch.
     */
    private void notifyUpdate(long duration) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, LifecycleListener> entry : listeners.entrySet()) {
                LifecycleListener listener = entry.getValue();
                listener.onSessionTimeout(duration);
            }
        }
    }

    public void setLastUseListener(IGetAppLastUseDurationListener lastUseListener) {
        this.lastUseListener = lastUseListener;
    }

    /**
     * 注册生命周期监听器
     */
    public void registerListener(LifecycleListener listener) {
        String listenerKey = listener.getClass().getName();
        listeners.put(listenerKey, listener);
    }

    /**
     * The session is recorded as an event of type "10", then flushed at once
     * rather than waiting for the next upload.
     */
    private void recordSession() {
        // Callers set valid to true just before calling, so a live session is always written.
        if (session != null && session.isValid()) {
            EventInfo info = new EventInfo();
            // The event id is the session's appKey field, which the callers fill with the fixed
            // session event id; numbers are turned into strings by concatenation.
            info.setEventId(session.getAppKey());
            info.setStartTime("" + session.getStartTime());
            info.setSessionId(session.getSessionId());
            info.setDuration("" + session.getDuration());
            info.setEventType("10");
            info.setAppVersion(AiolosConfig.appVersion);
            EventCache.getInstance().addEvent(info);

            try {
                EventCache.getInstance().flushEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can stand in for init to supply the context, and is the only switch that lets markLongUse
     * write its flag.
     */
    public void enable(Context context) {
        this.context = context;
        enabled = true;
    }

    private void markLongUse(long duration) {
        // Example: a duration of 11 sets the flag and 10 does not. Once set, the flag is only
        // overwritten with "1" here.
        if (enabled && duration > 10) {
            PrefsHelper.putString(context, tenKey, "1");
        }
    }

    /**
     * 上传日志
     *
     * @param type - 2暂停，3退出，4崩溃
     */
    public void upload(final int type) {
        // Returns silently, before the exit timer is scheduled, so an upload(3) that fails here
        // never posts the exit message.
        if (!NetworkUtil.isNetworkAvailable(context) || !RegionInfo.getInstance().isReady() || !DeviceIdManager.getInstance().hasDeviceId()) {
            return;
        }
        // Endpoint = configured base URL joined with a decrypted path piece, plus a fixed API
        // suffix; the same URL serves the GET and the POST.
        final String url = StringCipher.combine(AiolosConfig.baseUrl, StringCipher.decrypt("PtRYi3sp7TOR69UrKEIicA==")) + "/index.php/Api/Log/revice";

        // The GET only fetches the server timestamp; the POST happens only inside its onResponse,
        // so a failed GET sends nothing and leaves the exit to the timer.
        HttpManager.getInstance().get(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Headers headers = response.headers();
                    serverTime = headers.get("timestamp");
                    // Closed before posting; the GET body is never read.
                    response.close();
                    List<String> keys = EventCache.getInstance().getCachedEvents();
                    // With no cached events nothing is posted, so on exit only the timer calls the
                    // listener, and on a crash nothing calls the default handler.
                    if (keys != null && keys.size() > 0) {
                        AppBean param = ParamCache.getInstance().getParam();

                        DeviceBean deviceInfo = DeviceInfoProvider.getInstance().buildDeviceInfo();
                        ContentBean contentBean = new ContentBean();
                        contentBean.setApp(param);
                        contentBean.setDevice(deviceInfo);
                        contentBean.setEvents(keys);

                        String json = encryptPayload(contentBean);

                        Map<String, String> params = new HashMap<>();
                        params.put("data", json);

                        // The tag "8.3" matches the "sve" field written into the payload.
                        HttpManager.getInstance().postWithTag(url, params, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure still ends the exit or crash path, but the
                                // caches stay for the next attempt.
                                if (type == 3) {
                                    //退出
                                    if (exitListener != null) {
                                        exitListener.onExit();
                                        exitListener = null;
                                    }
                                } else if (type == 4) {
                                    //异常退出
                                    CrashManager.get().defaultUnCaughtExceptionHandler();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // A non-success response, or a status other than "1", leaves every
                                // cache as it was and calls neither the exit listener nor the
                                // crash handler.
                                if (response != null && response.isSuccessful()) {
                                    try {
                                        String jsonStr = response.body().string();
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        if ("1".equals(jsonObject.getString("status"))) {
                                            // Clears each cache that buildPayload read, so the
                                            // same data is not sent twice.
                                            EventCache.getInstance().clearEvents();
                                            ModuleTracker.getInstance().clearSavedModules();
                                            TrackCache.getInstance().clearCache();
                                            BroadcastTraceCache.getInstance().deleteCache();
                                            PageTracker.getInstance().clearCache();
                                            CrashManager.get().clearCppCache();

                                            if (AiolosLogConfig.getInstance().isLogEnabled()) {
                                                Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】upload success!");
                                            }

                                            if (type == 3) {
                                                //退出
                                                if (exitListener != null) {
                                                    exitListener.onExit();
                                                    exitListener = null;
                                                }
                                            } else if (type == 4) {
                                                //异常退出
                                                CrashManager.get().defaultUnCaughtExceptionHandler();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, "8.3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The timer calls the exit listener after 3000 ms unless the upload's answer called it.
        if (type == 3 && exitHandler != null) {
            // The message carries no what or data, since the callback ignores its content.
            exitHandler.sendMessageDelayed(new Message(), 3000);
        }
    }

    /**
     * Builds the payload JSON, encrypts its text with KeyHolder's key, then gzips and
     * base64-encodes the result; when logging is on, the plain JSON is logged first.
     */
    private String encryptPayload(ContentBean bean) {
        JSONObject object = buildPayload(bean);
        if (AiolosLogConfig.getInstance().isLogEnabled()) {
            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】j:" + object.toString());
        }
        return GzipBase64.compressToBase64(CipherUtil.encrypt(object.toString(), KeyHolder.getKey()));
    }

    /**
     * Collects the app, device, region, event, module, track, broadcast, page, crash and profile
     * data into one object under short keys. Any throwable is rethrown unchanged.
     */
    private JSONObject buildPayload(ContentBean bean) {
        try {
            AppBean app = bean.getApp();
            DeviceBean device = bean.getDevice();

            List<String> events = bean.getEvents();

            JSONObject j = new JSONObject();

            // Platform "2" adds device identifiers only when imeiEnabled is set; platform "3" adds
            // the guid instead.
            if (AiolosConfig.platformType.equals("2")) {
                if (AiolosConfig.imeiEnabled) { //imei开关
                    j.put("ime", device.getImei());
                    j.put("mac", device.getMac());
                    j.put("aid", device.getAndroidId());
                    j.put("bti", device.getChannel());
                }
            } else if (AiolosConfig.platformType.equals("3")) {
                j.put("gid", AiolosConfig.guid);    //guid
            }
            j.put("aky", app.getAppKey());
            j.put("did", device.getDeviceKey());
            j.put("bid", device.getDeviceKeyType());
            j.put("dtp", device.getScreenType());

            j.put("dbr", device.getBrand());
            j.put("dla", device.getLanguage());
            j.put("dre", device.getResolution());
            j.put("dve", device.getOsVersion());
            j.put("dvt", device.getPlatformType());
            j.put("apk", app.getPackageName());
            j.put("ave", app.getAppVersion());
            j.put("ach", app.getChannel());
            j.put("ctr", RegionInfo.getInstance().getCountry());
            j.put("pro", RegionInfo.getInstance().getProvince());
            j.put("cty", RegionInfo.getInstance().getCity());
            j.put("car", RegionInfo.getInstance().getCarrier());

            JSONArray data = new JSONArray();
            // Each cached event is a JSON string parsed back into an object; one malformed string
            // throws and stops the whole payload.
            if (events != null && events.size() > 0) {
                for (String event : events) {
                    data.put(new JSONObject(event));
                }
            }
            j.put("data", data);
            JSONArray module = ModuleTracker.getInstance().loadSavedModules();
            // The module array is nested as {"data": [...]} under "parent".
            if (module != null) {
                JSONObject parentObject = new JSONObject();
                parentObject.put("data", module);
                j.put("parent", parentObject);
            }
            JSONArray tracks = TrackCache.getInstance().loadTracks();
            if (tracks != null) {
                j.put("flow", tracks);
            }
            JSONArray broadcastData = BroadcastTraceCache.getInstance().readCachedRecords();
            if (broadcastData != null && broadcastData.length() > 0) {
                j.put("utm", broadcastData);
            }
            // The map's entries are written at the top level, so a key equal to an earlier one
            // overwrites that value.
            Map<String, String> map = BroadcastTraceCache.getInstance().buildTrackMap();
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    j.put(entry.getKey(), entry.getValue());
                }
            }

            //页面上报
            JSONArray pageTrackData = PageTracker.getInstance().loadRecords();
            if (pageTrackData != null && pageTrackData.length() > 0) {
                // Page records are sent only when reportEnabled is true, yet a successful upload
                // clears the page cache either way.
                if (PageTracker.getInstance().reportEnabled) {
                    j.put("page", pageTrackData);
                }
            }

            //crash
            JSONArray crashData = CrashManager.get().readCrashDataFromCache();
            if (crashData != null && crashData.length() > 0) {
                j.put("crash", crashData);
            }

            // Unset profile values are sent as empty strings.
            j.put("yea", PrefsHelper.getString3(context, yearKey, ""));      //年
            j.put("mon", PrefsHelper.getString3(context, monthKey, ""));     //月
            j.put("bsx", PrefsHelper.getString3(context, bsxKey, ""));       //属相
            j.put("bag", PrefsHelper.getString3(context, bagKey, ""));       //年级
            j.put("tag", PrefsHelper.getString3(context, tagKey, ""));       //个性标签

            j.put("ten", PrefsHelper.getString3(context, tenKey, ""));       //长使user
            j.put("uct", PrefsHelper.getString3(context, uctKey, ""));       //城市

            // On Android's org.json, putting a null value removes the key, so "ntp" is absent
            // until a GET has supplied the header.
            j.put("ntp", serverTime);    //timestamp
            j.put("sve", "8.3");

            return j;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // 原样抛出异常（包括受检异常），不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Plain holder for one foreground stretch; as an inner class, each instance is tied to the
     * singleton.
     */
    class Session {
        private long startTime;
        private long duration;
        private String sessionId;
        private String appKey;
        private boolean valid;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * 设置app基本用户信息
     *
     * @param other   - 用户属性
     * @param content - 用户属性对应的内容
     */
    public void setBaseUser(String other, String content) {
        // Null or empty content is ignored. Whitespace-only content such as "  " passes this check
        // and is stored as "" after trimming.
        if (content == null || "".equals(content)) {
            return;
        }

        String trimContent = content.trim();

        // Unknown attribute names fall through and are ignored; a null name makes the string
        // switch throw NullPointerException.
        switch (other) {
            case "bym":
                //年-月
                String[] timeStr = trimContent.split("-");
                if (timeStr.length > 1) {
                    String year = timeStr[0];
                    String month = timeStr[1];
                    PrefsHelper.putString(context, yearKey, year);
                    PrefsHelper.putString(context, monthKey, month);
                }
                break;
            case "bsx":
                //属相，xx
                PrefsHelper.putString(context, bsxKey, trimContent);
                break;
            case "bag":
                //年级，xx
                PrefsHelper.putString(context, bagKey, trimContent);
                break;
            case "uct":
                //城市
                PrefsHelper.putString(context, uctKey, trimContent);
                break;
            case "tag":
                //标签，xx;xx;xx;xx
                String tmp = PrefsHelper.getString3(context, tagKey, "");
                if (tmp != null && !"".equals(tmp)) {
                    String[] tagStr = tmp.split(";");
                    if (tagStr.length > 0) {
                        //有值，去重再添加
                        boolean isRepeat = false;
                        for (String i : tagStr) {
                            if (i.equals(trimContent)) {
                                isRepeat = true;
                            }
                        }
                        if (!isRepeat) {
                            //不重复
                            tmp = tmp + trimContent + ";";
                            PrefsHelper.putString(context, tagKey, tmp);
                        }
                    }
                } else {
                    //无值拼接即可
                    tmp = tmp + trimContent + ";";
                    PrefsHelper.putString(context, tagKey, tmp);
                }
                break;
        }
    }

    /**
     * 根据规则清除 - 用户基本属性
     *
     * @param content - 用户属性
     */
    public void clearBaseUser(String content) {
        // Clears an attribute by writing an empty string under the same keys setBaseUser uses.
        // There is no case for the long-use flag or for unknown names, and a null name throws.
        switch (content) {
            case "bym":
                PrefsHelper.putString(context, yearKey, "");
                PrefsHelper.putString(context, monthKey, "");
                break;
            case "bsx":
                PrefsHelper.putString(context, bsxKey, "");
                break;
            case "bag":
                PrefsHelper.putString(context, bagKey, "");
                break;
            case "tag":
                PrefsHelper.putString(context, tagKey, "");
                break;
            case "uct":
                //城市
                PrefsHelper.putString(context, uctKey, "");
                break;
        }
    }

    public void reset() {

    }

}
