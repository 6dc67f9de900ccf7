package com.jalnoren.aiolos.business.traceappbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnoren.aiolos.cache.BroadcastTraceCache;
import com.jalnoren.aiolos.cache.TrackCache;
import com.jalnoren.aiolos.model.TrackInfo;

/**
 * This app as a source app: a target app announced itself; the track whose target package is the
 * announced one is answered back to it.
 */
public class SourceAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String targetPackage = intent.getStringExtra("EXTRA_TARGET_APP_PACKAGENAME");
        if (targetPackage == null) {
            return;
        }
        TrackInfo track = TrackCache.getInstance().pollTrack(targetPackage, intent.getStringExtra("EXTRA_TARGET_APP_VERSION"));
        BroadcastTraceCache.getInstance().sendTargetBroadcast(track, context);
    }
}
