/*
 * Checks each analytics SDK job end to end under Robolectric, with the SDK's own package
 * instrumented: device key choice, events and timed events, modules, pages and views, tracks, the
 * broadcast trace, the session upload and crash handling. Each test starts the SDK with init,
 * moves an activity through resume and pauseAndAwaitUpload, and reads back either a cache or the
 * JSON the server received, picking a record by a key field with find. Order matters within a
 * test: caches are filled while an activity is resumed, and the pause is what produces the upload.
 * Clearing and late arrivals are polled with await rather than checked at once, so each test waits
 * until the state settles.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdServiceStub;
import com.jalnoren.aiolos.cache.BroadcastTraceCache;
import com.jalnoren.aiolos.cache.DeviceInfoProvider;
import com.jalnoren.aiolos.cache.EventCache;
import com.jalnoren.aiolos.cache.ModuleTracker;
import com.jalnoren.aiolos.cache.PageTracker;
import com.jalnoren.aiolos.cache.TrackCache;
import com.jalnoren.aiolos.cache.UsageReporter;
import com.jalnoren.aiolos.model.DeviceBean;
import com.jalnoren.aiolos.network.HttpManager;
import com.jalnoren.aiolos.util.TimeUtil;

import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One test per job of the SDK (PLAN J9 to J16), through Aiolos.init against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnoren.aiolos")
public class AiolosJobsTest extends AiolosTestBase {

    @Test
    public void j9_deviceKeyIsGeneratedOrTheSystemsCachedAndDescribesTheDevice() {
        // the app's start generated one
        assertTrue(AiolosConfig.deviceKey.startsWith("bb-"));
        // The bb- prefix and type "1" go together for a generated key.
        assertEquals("1", AiolosConfig.deviceKeyType);

        // Each case clears preferences first, so init picks a key anew instead of keeping the one
        // from the previous init.
        clearPrefs();
        AiolosConfig.useSystemDeviceId = true;
        // With the system id empty, even useSystemDeviceId falls back to a generated bb- key of
        // type "1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        init(APP_KEY);
        assertTrue(AiolosConfig.deviceKey.startsWith("bb-"));
        assertEquals("1", AiolosConfig.deviceKeyType);

        clearPrefs();
        // A non-empty system id is taken, and the type changes to "4".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "sys-key-1");
        init(APP_KEY);
        assertEquals("4", AiolosConfig.deviceKeyType);
        // Running init again without clearing keeps sys-key-1 even with the flag now off, so the
        // key chosen earlier outlives the flag that chose it.
        AiolosConfig.useSystemDeviceId = false;
        init(APP_KEY);
        assertEquals("sys-key-1", AiolosConfig.deviceKey);

        // The device description built afterwards carries that key as both device key and Android
        // id, with platform "2" and the test's channel.
        DeviceBean info = DeviceInfoProvider.getInstance().buildDeviceInfo();
        assertEquals("sys-key-1", info.getDeviceKey());
        assertEquals("2", info.getPlatformType());
        assertEquals("test-channel", info.getChannel());
        assertEquals("sys-key-1", info.getAndroidId());
    }

    @Test
    public void j16_advertisingIdComesFromPlayServicesOnABackgroundThread() throws Exception {
        // Binds the Play services advertising id intent to a stub service answering gaid-1, so the
        // SDK's bind succeeds inside Robolectric.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdServiceStub("gaid-1", false));
        clearPrefs();
        // With platform type "3" and the system id flag set, the key ends up as the advertising id
        // rather than the Android id.
        AiolosConfig.platformType = "3";
        AiolosConfig.useSystemDeviceId = true;
        init(APP_KEY);
        // The id arrives later than init returns, so the key is polled until it matches.
        await("advertising id", () -> "gaid-1".equals(AiolosConfig.deviceKey));
        assertEquals("4", AiolosConfig.deviceKeyType);
    }

    @Test
    public void j10_eventsAndTimedEventsGoToTheEventCache() throws Exception {
        init(APP_KEY);
        resume();
        // Plain and valued events are recorded at once while the activity is resumed.
        Aiolos.getInstance().recordEvent("ev-1");
        Aiolos.getInstance().recordEventWithValue("ev-2", "value", "attrs");
        // ev-3 starts a timed event; flushing it after idleFor(5) records how long it ran.
        EventCache.getInstance().recordAppEventDetail("ev-3", "label", "extra");
        idleFor(5);
        EventCache.getInstance().recordEventAndFlush("ev-3");

        // The cache is read back as JSON text, and each event is found by its eid.
        JSONArray events = new JSONArray(EventCache.getInstance().getCachedEvents().toString());
        JSONObject plain = find(events, "eid", "ev-1");
        // Every event carries the current session id in eud; the plain one has type "0", the timed
        // one "10".
        assertEquals(AiolosConfig.sessionId, plain.getString("eud"));
        assertEquals("0", plain.getString("etp"));
        assertEquals("attrs", find(events, "eid", "ev-2").getString("ea2"));
        JSONObject timed = find(events, "eid", "ev-3");
        assertEquals("10", timed.getString("etp"));
        // eex is the five seconds between start and flush.
        assertEquals("5", timed.getString("eex"));
        assertEquals("label", timed.getString("ea1"));
    }

    @Test
    public void j10_timedEventLeavesOutTheTimeInTheBackground() throws Exception {
        init(APP_KEY);
        ActivityController<Activity> activity = resume();
        EventCache.getInstance().recordAppEventDetail("ev-away", "label", "extra");
        idleFor(3);
        // The pause uploads and sends the app to the background, where 20 seconds pass that must
        // not count.
        pauseAndAwaitUpload(activity);
        idleFor(20);
        activity.resume();
        idleFor(2);
        EventCache.getInstance().recordEventAndFlush("ev-away");
        JSONArray events = new JSONArray(EventCache.getInstance().getCachedEvents().toString());
        // Expected duration: 3 seconds before the pause plus 2 after resuming gives 5, with the 20
        // in the background left out.
        assertEquals("5", find(events, "eid", "ev-away").getString("eex"));
    }

    @Test
    public void j11_parentModuleIsWrittenAtBackgroundAndEnd() throws Exception {
        init(APP_KEY);
        ActivityController<Activity> activity = resume();
        ModuleTracker modules = ModuleTracker.getInstance();
        modules.startModule("parent");
        modules.updateParam("lgn", "1");
        modules.updateParam("pag", "log");
        // Only known parameters are kept, so unknown is dropped while lgn and pag are written.
        modules.updateParam("unknown", "x");
        // Twenty seconds with the module open give its mdu of 20 in the upload.
        idleFor(20);

        // The open module is written into the upload made at the pause, inside the data array
        // under its own name.
        JSONObject module = pauseAndAwaitUpload(activity).getJSONObject("parent").getJSONArray("data").getJSONObject(0);
        assertEquals("parent", module.getString("mna"));
        assertEquals(20, module.getLong("mdu"));
        assertEquals("log", module.getString("pag"));
        assertFalse(module.has("unknown"));
        // The saved modules are cleared only after the upload, so the test polls for it.
        await("cleared", () -> load(modules) == null);

        // After resuming, the module is still open: lgn from before the pause remains, and report
        // overwrites log when endModule saves it.
        activity.resume();
        modules.updateParam("pag", "report");
        modules.endModule("parent");
        JSONObject reopened = load(modules).getJSONObject(0);
        assertEquals("1", reopened.getString("lgn"));
        assertEquals("report", reopened.getString("pag"));
    }

    /**
     * Wraps the checked exception of loadSavedModules, so the lambda passed to await can call it.
     */
    private static JSONArray load(ModuleTracker modules) {
        try {
            return modules.loadSavedModules();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void j12_screensAndViewsAreRecordedAndUploaded() throws Exception {
        init(APP_KEY);
        // Recording waits until reportEnabled is true, so the views below are not made while it is
        // still off.
        await("report status", () -> PageTracker.getInstance().reportEnabled);
        ActivityController<Activity> activity = resume();
        PageTracker pages = PageTracker.getInstance();
        // Recording banner twice gives it vcc 2; goods, recorded after banner, names banner in vlv
        // and has vin 2.
        pages.recordView("Shop", "banner");
        pages.recordView("Shop", "banner");
        pages.recordView("Shop", "goods");
        idleFor(5);

        JSONArray page = pauseAndAwaitUpload(activity).getJSONArray("page");
        // The resumed Activity appears as a screen under its class name, with the session id in
        // sid.
        JSONObject screen = find(page, "sna", Activity.class.getName());
        assertEquals(AiolosConfig.sessionId, screen.getString("sid"));
        assertEquals(2, find(page, "vna", "banner").getInt("vcc"));
        JSONObject goods = find(page, "vna", "goods");
        assertEquals("banner", goods.getString("vlv"));
        assertEquals(2, goods.getInt("vin"));
        // The OkHttp client is read by reflection, so the test also waits until no call is still
        // running, not only until the records are empty.
        OkHttpClient client = ReflectionHelpers.getField(HttpManager.getInstance(), "client");
        await("cleared", () -> pages.loadRecords().length() == 0 && client.dispatcher().runningCallsCount() == 0);

        // a view recorded in the background is closed when a new session starts, and an exit
        // closes the open screen; both are kept for the exit's upload
        pages.recordView("Shop", "late");
        idleFor(40);
        activity.resume();
        // The received bodies are counted before the exit, so the exit's own upload is the one at
        // that index.
        int uploads = received("aky").length();
        UsageReporter.getInstance().onExit(null);
        await("exit upload", () -> received("aky").length() > uploads);
        JSONArray closed = received("aky").getJSONObject(uploads).getJSONArray("page");
        // Both the late view and the screen come back marked closed, with ved and sed set to "1".
        assertEquals("1", find(closed, "vna", "late").getString("ved"));
        assertEquals("1", find(closed, "sna", Activity.class.getName()).getString("sed"));
    }

    @Test
    public void j13_tracksAndTheAcReport() throws Exception {
        init(APP_KEY);
        // The ac report is sent at init, and exactly one must reach the server for this device
        // key.
        await("ac report", () -> acReports(AiolosConfig.deviceKey) == 1);
        // It names this app's package and device type "2".
        JSONObject report = find(received("type"), "did", AiolosConfig.deviceKey);
        assertEquals(app.getPackageName(), report.getString("aim"));
        assertEquals("2", report.getString("dvt"));

        TrackCache tracks = TrackCache.getInstance();
        // addTrack ties plan-1 to one target package; addTrackWithParams takes its targets from
        // the map, where tcs is a separate value.
        tracks.addTrack("plan-1", "com.source", "com.target.one");
        Map<String, String> params = new HashMap<>();
        params.put("tcs", "cs-9");
        params.put("com.target.two", "7");
        tracks.addTrackWithParams("plan-2", "com.source", params);
        // pollTrack hands a track out once per target and then returns null.
        assertEquals("plan-1", tracks.pollTrack("com.target.one", null).getTrackId());
        assertNull(tracks.pollTrack("com.target.one", null));

        // Both tracks still appear in the flow uploaded at the pause; plan-2 carries the map's
        // tcs, and the target's value "7" as aic.
        JSONArray flow = pauseAndAwaitUpload(resume()).getJSONArray("flow");
        assertEquals("com.target.one", find(flow, "tr1", "plan-1").getString("aim"));
        JSONObject two = find(flow, "tr1", "plan-2");
        assertEquals("cs-9", two.getString("tcs"));
        assertEquals("7", two.getString("aic"));
    }

    @Test
    public void j14_broadcastActivationTrace() throws Exception {
        init(APP_KEY);
        BroadcastTraceCache trace = BroadcastTraceCache.getInstance();
        // the receivers stop at a pause and listen again when an activity resumes
        trace.onPause();
        resume();
        // a source app's answer naming this app marks it
        app.sendOrderedBroadcast(new Intent("com.jalnoren.aiolos.action.targetapp")
                .putExtra("EXTRA_TARGET_APP_PACKAGENAME", app.getPackageName())
                .putExtra("EXTRA_SOURCE_APP_TRACK_ID", "plan-7")
                .putExtra("EXTRA_SOURCE_APP_PACKAGENAME", "com.source"), null);
        // Ordered broadcasts reach their receivers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer's track id and source package become mid and msg in the track map.
        assertEquals("plan-7", trace.buildTrackMap().get("mid"));
        assertEquals("com.source", trace.buildTrackMap().get("msg"));

        // a target app's announcement is answered from the matching track
        List<Intent> answers = new ArrayList<>();
        // Collects the SDK's answers to a target app's announcement.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.jalnoren.aiolos.action.targetapp"));
        // A track for com.target with act type "2" is what the SDK answers from when com.target
        // announces itself.
        Map<String, String> actType = new HashMap<>();
        actType.put("com.target", "2");
        TrackCache.getInstance().addTrackWithParams("plan-8", "com.me", actType);
        // The click time is taken in whole seconds before the announcement, and the answer must
        // carry the same second.
        String clickTime = String.valueOf(TimeUtil.currentTimeSeconds());
        app.sendOrderedBroadcast(new Intent("com.jalnoren.aiolos.action.sourceapp")
                .putExtra("EXTRA_TARGET_APP_PACKAGENAME", "com.target"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // One answer carries the track, the target, the track's source as sub position, this app
        // as source and the act type.
        assertEquals(1, answers.size());
        assertEquals("plan-8", answers.get(0).getStringExtra("EXTRA_SOURCE_APP_TRACK_ID"));
        assertEquals("com.target", answers.get(0).getStringExtra("EXTRA_TARGET_APP_PACKAGENAME"));
        assertEquals("com.me", answers.get(0).getStringExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION"));
        assertEquals(app.getPackageName(), answers.get(0).getStringExtra("EXTRA_SOURCE_APP_PACKAGENAME"));
        assertEquals("2", answers.get(0).getStringExtra("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE"));
        assertEquals(clickTime, answers.get(0).getStringExtra("EXTRA_SOURCE_APP_TRACK_CLICK_TIME"));

        // Records added directly, with and without extras, are written by flush and read back by
        // their ur1 key.
        trace.addRecord("k1", "p1", "c1");
        Map<String, String> extras = new HashMap<>();
        extras.put("tcs", "cs-1");
        extras.put("com.other", "tag-1");
        trace.addRecordWithExtras("k2", "p2", extras);
        trace.flush();
        JSONArray records = trace.readCachedRecords();
        // The activation marked earlier is stored as plan-7 with utp "2", and a non-tcs extra
        // lands in uic.
        assertEquals("2", find(records, "ur1", "plan-7").getString("utp"));
        assertEquals("c1", find(records, "ur1", "k1").getString("uto"));
        assertEquals("tag-1", find(records, "ur1", "k2").getString("uic"));
        // deleteCache leaves no records to read.
        trace.deleteCache();
        assertEquals(0, trace.readCachedRecords().length());
    }

    @Test
    public void j15_sessionUploadCarriesEveryCacheAndClearsThemOnStatus1() throws Exception {
        init(APP_KEY);
        UsageReporter reporter = UsageReporter.getInstance();
        // bym is set twice, and the upload's yea is 2019, so the later 2017 does not replace the
        // first value.
        reporter.setBaseUser("bym", "2019-05");
        reporter.setBaseUser("bym", "2017");
        // Tag values are appended with a trailing semicolon, and a repeated a is added once,
        // giving a;b;.
        reporter.setBaseUser("tag", "a");
        reporter.setBaseUser("tag", "a");
        reporter.setBaseUser("tag", "b");
        // A cleared uct is still sent, as an empty string.
        reporter.setBaseUser("uct", "x");
        reporter.clearBaseUser("uct");
        ActivityController<Activity> activity = resume();
        // Twelve seconds resumed give the session event's eex of 12.
        idleFor(12);

        JSONObject upload = pauseAndAwaitUpload(activity);
        assertEquals(APP_KEY, upload.getString("aky"));
        assertEquals("test-channel", upload.getString("ach"));
        assertEquals("2019", upload.getString("yea"));
        assertEquals("a;b;", upload.getString("tag"));
        assertEquals("", upload.getString("uct"));
        // The session event is found by its fixed eid and carries the current session id.
        JSONObject session = find(upload.getJSONArray("data"), "eid", "app-234e475b42244c488f7b7c6c6a16dc6c");
        assertEquals("12", session.getString("eex"));
        assertEquals(AiolosConfig.sessionId, session.getString("eud"));
        // The event cache empties only after the upload's reply, so it is polled.
        await("cleared", () -> EventCache.getInstance().getCachedEvents().isEmpty());

        // A one-element array lets the lambda count calls to the exit listener.
        int[] exits = new int[1];
        activity.resume();
        reporter.onExit(() -> exits[0]++);
        await("exit listener", () -> exits[0] > 0);
    }

    @Test
    public void j15_crashIsCachedUploadedAndHandedOn() throws Exception {
        // The default handler is saved and restored in finally, so later tests keep the runner's
        // own.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before init, so the handler init installs has it to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            init(APP_KEY);
            resume();
            PageTracker.getInstance().recordView("Shop", "goods");
            int uploads = received("aky").length();
            RuntimeException crash = new RuntimeException("boom");
            // Calls the handler init installed, directly on this thread, as an uncaught crash
            // would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The crash reaches the earlier handler, and an upload follows whose crash record
            // names the last view, goods, in cvn and holds the message in cmg.
            assertEquals(crash, handedOn.get(0));
            await("upload", () -> received("aky").length() > uploads);
            JSONArray crashes = received("aky").getJSONObject(uploads).getJSONArray("crash");
            assertEquals("goods", crashes.getJSONObject(0).getString("cvn"));
            assertTrue(crashes.getJSONObject(0).getString("cmg").contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
