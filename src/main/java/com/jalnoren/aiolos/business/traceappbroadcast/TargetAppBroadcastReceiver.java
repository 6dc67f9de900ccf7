package com.jalnoren.aiolos.business.traceappbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.cache.BroadcastTraceCache;

import java.util.HashMap;
import java.util.Map;

/**
 * This app as a target app: a source app's answer that names this app's package marks it, with
 * every extra of the answer.
 */
public class TargetAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !AiolosConfig.packageName.equals(extras.getString("EXTRA_TARGET_APP_PACKAGENAME"))) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            data.put(key, String.valueOf(extras.get(key)));
        }
        BroadcastTraceCache.getInstance().markTargetApp(data, context);
    }
}
