package com.jalnoren.aiolos.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SDK's requests, all asynchronous on OkHttp; an address that is not a URL fails through
 * the callback like a request that finds no server.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void get(String url, Callback callback) {
        enqueue(url, null, null, callback);
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        enqueue(url, params, null, callback);
    }

    /** A form post tagged with the SDK version that sends it. */
    public void postWithTag(String url, Map<String, String> params, Callback callback, String tag) {
        enqueue(url, params, tag, callback);
    }

    private void enqueue(String url, Map<String, String> params, String tag, Callback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFailure(null, new IOException("not a URL: " + url));
            return;
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.post(form.build());
        }
        client.newCall(builder.build()).enqueue(callback);
    }
}
