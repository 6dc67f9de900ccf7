/*
 * Robolectric tests that drive the analytics SDK through activity resumes and pauses and then read
 * back what the local server received. Each test inits the SDK again with the server's address and
 * key, resumes an activity, moves the main looper's clock with idleFor, and pauses it to trigger
 * an upload that pauseAndAwaitUpload returns. The assertions read shared state:
 * AiolosConfig.sessionId, the last-use value passed to UsageReporter's listener, and the count of
 * ac reports the server saw for a device key.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.jalnoren.aiolos.cache.TrackCache;
import com.jalnoren.aiolos.cache.UsageReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The rules the SDK's jobs rest on: session timeout, the one-time "ac" report, caches kept until status "1". */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnoren.aiolos")
public class AiolosRulesTest extends AiolosTestBase {

    @Test
    public void idleOver30SecondsStartsANewSessionAndReportsTheLastUse() throws Exception {
        init(APP_KEY);
        long[] lastUse = new long[1];
        UsageReporter.getInstance().setLastUseListener(duration -> lastUse[0] = duration);
        ActivityController<Activity> activity = resume();
        String first = AiolosConfig.sessionId;

        // The 4 s spent resumed here is part of the 10 s reported later.
        idleFor(4);
        pauseAndAwaitUpload(activity);
        // A 30 s idle is not over the timeout, so the resume keeps the session id and the listener
        // has not been called yet (still 0).
        idleFor(30);
        activity.resume();
        assertEquals(first, AiolosConfig.sessionId);
        assertEquals(0, lastUse[0]);

        idleFor(6);
        pauseAndAwaitUpload(activity);
        // A 31 s idle crosses the timeout, so the resume starts a new session and reports 10, the
        // 4 s plus 6 s the activity stayed resumed in the old one.
        idleFor(31);
        activity.resume();
        assertNotEquals(first, AiolosConfig.sessionId);
        assertEquals(10, lastUse[0]);
    }

    @Test
    public void acReportIsSentOnlyUntilTheServerAnswers1() throws Exception {
        init(APP_KEY);
        // Waits until this device has exactly one ac report and the cache marks startup as posted,
        // so the second init must not add another report.
        await("ac answered", () -> acReports(AiolosConfig.deviceKey) == 1 && TrackCache.getInstance().hasPostedStartup(app));
        init(APP_KEY);
        pauseAndAwaitUpload(resume());
        assertEquals(1, acReports(AiolosConfig.deviceKey));
    }

    @Test
    public void cachesAreKeptWhenTheServerDoesNotAnswer1() throws Exception {
        // The server was started knowing only APP_KEY, so this upload is refused and the event and
        // track recorded below have to stay cached.
        init("app-unknown");
        ActivityController<Activity> activity = resume();
        Aiolos.getInstance().recordEvent("kept-1");
        TrackCache.getInstance().addTrack("plan-kept", "com.source", "com.target");
        JSONObject refused = pauseAndAwaitUpload(activity);
        assertEquals("app-unknown", refused.getString("aky"));

        // With the accepted key, the next upload must carry both the kept event and track from the
        // refused upload and the new track.
        init(APP_KEY);
        activity.resume();
        TrackCache.getInstance().addTrack("plan-next", "com.source", "com.target");
        JSONObject accepted = pauseAndAwaitUpload(activity);
        find(accepted.getJSONArray("data"), "eid", "kept-1");
        find(accepted.getJSONArray("flow"), "tr1", "plan-kept");
        find(accepted.getJSONArray("flow"), "tr1", "plan-next");
    }
}
