package com.jalnoren.aiolos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.jalnoren.aiolos.cache.BroadcastTraceCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in (stubs/servers/AiolosServer.java) for a test class. The app's start
 * (JalnorenApp) has already run Aiolos.init with the manifest's settings and registered the SDK's
 * activity callbacks; a test inits again with the server's address and key. Subclasses run with
 * {@code @Config(instrumentedPackages = "com.jalnoren.aiolos")} so that the SDK's clock is
 * Robolectric's (idleFor moves it).
 */
public abstract class AiolosTestBase {

    static final String KEY = "test-upload-key";
    static final String APP_KEY = "app-test";
    private static Process server;
    private static String baseUrl;

    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        File out = File.createTempFile("aiolos-server", ".out");
        out.deleteOnExit();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servers/AiolosServer.java", "0", KEY, APP_KEY)
                .redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 1200 && Files.readAllLines(out.toPath()).isEmpty() && server.isAlive(); i++) {
            Thread.sleep(50);
        }
        baseUrl = "http://127.0.0.1:" + Files.readAllLines(out.toPath()).get(0).trim();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // delivers the app start's source-app broadcast before a test sends its own
        shadowOf(Looper.getMainLooper()).idle();
        AiolosConfig.baseUrl = baseUrl;
    }

    @After
    public void tearDown() {
        // the receivers belong to this test's application; the next app start uses the defaults
        BroadcastTraceCache.getInstance().onPause();
        AiolosConfig.platformType = "2";
        AiolosConfig.useSystemDeviceId = false;
    }

    /** Forgets what the app's start cached, as a first start with the test's settings. */
    void clearPrefs() {
        app.getSharedPreferences("aiolos", 0).edit().clear().commit();
    }

    void init(String appKey) {
        Aiolos.getInstance().init(app, appKey, "test-channel", KEY);
    }

    ActivityController<Activity> resume() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (at most 15 s) for a background thread, running the main looper meanwhile. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // counted in steps: Robolectric's clock stands still while the test waits
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 750);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The payloads the server could read that hold the given key: "aky" uploads, "type" ac reports. */
    static JSONArray received(String key) {
        try (java.io.InputStream in = new URL(baseUrl + "/received").openStream()) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).has(key)) {
                    found.put(all.getJSONObject(i));
                }
            }
            return found;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many "ac" reports the server read from the device with this id. */
    static int acReports(String deviceKey) {
        JSONArray reports = received("type");
        int count = 0;
        for (int i = 0; i < reports.length(); i++) {
            count += deviceKey.equals(reports.optJSONObject(i).optString("did")) ? 1 : 0;
        }
        return count;
    }

    /** Pauses the activity and returns the upload that pause sends. */
    static JSONObject pauseAndAwaitUpload(ActivityController<Activity> activity) throws Exception {
        int before = received("aky").length();
        activity.pause();
        await("upload", () -> received("aky").length() > before);
        JSONArray uploads = received("aky");
        return uploads.getJSONObject(uploads.length() - 1);
    }

    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(key + "=" + value + " not in " + array);
    }
}
