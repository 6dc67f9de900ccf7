package com.jalnoren.aiolos;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnoren.aiolos.cache.BroadcastTraceCache;
import com.jalnoren.aiolos.cache.DeviceIdManager;
import com.jalnoren.aiolos.cache.DeviceInfoProvider;
import com.jalnoren.aiolos.cache.EventCache;
import com.jalnoren.aiolos.cache.ModuleTracker;
import com.jalnoren.aiolos.cache.PageTracker;
import com.jalnoren.aiolos.cache.RegionInfo;
import com.jalnoren.aiolos.cache.TrackCache;
import com.jalnoren.aiolos.cache.UsageReporter;
import com.jalnoren.aiolos.util.KeyHolder;
import com.jalnoren.aiolos.util.PrefsHelper;
import com.jalnoren.aiolos.util.ReentryGuard;

/**
 * The analytics SDK's entry point.
 */
public class Aiolos {

    private static final Aiolos INSTANCE = new Aiolos();

    private final Application.ActivityLifecycleCallbacks sessionCallbacks = new SessionCallbacks();

    public static Aiolos getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: fills AiolosConfig from the app, keeps the upload key, initialises and joins
     * every part and installs the crash handler; sessions and screen records follow the activity
     * lifecycle through {@link #getActivityLifecycleCallbacks()}. Requests go out in the background;
     * without a server they fail silently.
     */
    public void init(Application application, String appKey, String channel, String key) {
        AiolosConfig.appKey = appKey;
        AiolosConfig.channel = channel;
        AiolosConfig.packageName = application.getPackageName();
        try {
            String versionName = application.getPackageManager().getPackageInfo(AiolosConfig.packageName, 0).versionName;
            AiolosConfig.appVersion = versionName == null ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyHolder.setKey(key);
        ReentryGuard.leave();

        if (!PrefsHelper.getBoolean(application, "aiolos_started", false)) {
            PrefsHelper.putBoolean(application, "aiolos_started", true);
            TrackCache.getInstance().markFirstStartup(application);
            BroadcastTraceCache.getInstance().recordFirstStartup(application);
        }

        DeviceIdManager.getInstance().init(application, channel, appKey);
        DeviceInfoProvider.getInstance().init(application, channel, appKey);
        RegionInfo.getInstance().init(application);
        EventCache.getInstance().init(application, channel, appKey);
        ModuleTracker.getInstance().init(application, AiolosConfig.packageName, appKey);
        TrackCache.getInstance().init(application, AiolosConfig.packageName, appKey);
        BroadcastTraceCache.getInstance().init(application, AiolosConfig.packageName, appKey);
        PageTracker.getInstance().init(application, appKey, channel);
        UsageReporter.getInstance().init(application, appKey, channel);
        UsageReporter.getInstance().registerListener(PageTracker.getInstance().getLifecycleListener());
        CrashManager.get().init(application);

        // the one-time "ac" report
        TrackCache.getInstance().uploadIfConnected();
    }

    /**
     * The callbacks that drive sessions and screen records; the app registers them once.
     */
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return sessionCallbacks;
    }

    /** Records one event by its id. */
    public void recordEvent(String eventId) {
        EventCache.getInstance().recordEvent(eventId);
    }

    /** Records one event with a value and attributes. */
    public void recordEventWithValue(String eventId, String eventValue, String eventAttributes) {
        EventCache.getInstance().recordEventWithValue(eventId, eventValue, eventAttributes);
    }

    public boolean isDebug() {
        return AiolosLogConfig.getInstance().isDebugEnabled();
    }

    /**
     * A resumed activity starts (or continues) the session, opens a screen record and registers the
     * activation receivers; a paused one writes the caches, unregisters the receivers, closes the
     * modules and pauses the session, which uploads.
     */
    private static class SessionCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            UsageReporter.getInstance().startSession();
            EventCache.getInstance().startSession();
            ModuleTracker.getInstance().onFrontView();
            PageTracker.getInstance().recordView(activity.getClass().getName(), "");
            BroadcastTraceCache.getInstance().onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            PageTracker.getInstance().saveRecords();
            TrackCache.getInstance().flush();
            BroadcastTraceCache.getInstance().onPause();
            ModuleTracker.getInstance().onBackground();
            EventCache.getInstance().endSession();
            UsageReporter.getInstance().pauseSession();
            ReentryGuard.leave();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
