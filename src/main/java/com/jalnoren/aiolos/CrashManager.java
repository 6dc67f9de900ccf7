package com.jalnoren.aiolos;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.cache.UsageReporter;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's uncaught-exception handler: caches the crash with the screen and view last named by
 * viewActivating, ends the session (UsageReporter.onCrash, which uploads), then hands the crash
 * on to the handler that was installed before: when the upload's post ends, or after 3 s.
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    private static final CrashManager INSTANCE = new CrashManager();

    private File cacheFile;
    private Thread.UncaughtExceptionHandler previousHandler;
    private String screenName = "";
    private String viewName = "";
    private Thread crashThread;
    private Throwable crash;
    private CountDownLatch handedOn;

    public static CrashManager get() {
        return INSTANCE;
    }

    public void init(Context context) {
        cacheFile = FileUtil.getOrCreateFile(context, "crash.cache");
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void viewActivating(String screenName, String viewName) {
        this.screenName = screenName;
        this.viewName = viewName;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        synchronized (this) {
            crashThread = thread;
            crash = throwable;
            handedOn = new CountDownLatch(1);
        }
        try {
            JSONObject object = new JSONObject();
            object.put("ctm", TimeUtil.currentTimeSeconds());
            object.put("csn", screenName);
            object.put("cvn", viewName);
            object.put("cmg", Log.getStackTraceString(throwable));
            FileUtil.appendLine(cacheFile, object.toString(), true);
            UsageReporter.getInstance().onCrash();
            handedOn.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        defaultUnCaughtExceptionHandler();
    }

    /** Hands the crash on to the previous handler, once. */
    public synchronized void defaultUnCaughtExceptionHandler() {
        if (handedOn == null || handedOn.getCount() == 0) {
            return;
        }
        handedOn.countDown();
        if (previousHandler != null) {
            previousHandler.uncaughtException(crashThread, crash);
        }
    }

    /** The cached crashes, one object a line. */
    public JSONArray readCrashDataFromCache() throws Exception {
        JSONArray array = new JSONArray();
        for (String line : FileUtil.readLines(cacheFile)) {
            array.put(new JSONObject(line));
        }
        return array;
    }

    public void clearCppCache() {
        FileUtil.clearFile(cacheFile);
    }
}
