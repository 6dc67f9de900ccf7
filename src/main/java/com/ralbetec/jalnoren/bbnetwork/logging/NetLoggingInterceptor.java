/*
 * Intercepts each OkHttp call and records it in a fresh NetLogging record: URL, method, protocol,
 * headers, request body details, then duration and response text or errors. Listeners get onStart
 * before the call proceeds, and onEnd after onSuccess or onError stamps state 1 or 2 and the end
 * time. The class also implements ILoggingListener, and its own onStart and onEnd pass each event
 * on to every registered listener. The singleton's listener list is shared by all calls, and the
 * response is handed back to the chain.
 */
package com.ralbetec.jalnoren.bbnetwork.logging;

import android.text.TextUtils;

import com.ralbetec.jalnoren.bbnetwork.util.CodeUtils;
import com.ralbetec.jalnoren.bbnetwork.util.HttpBodyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetLoggingInterceptor implements Interceptor, ILoggingController, ILoggingListener {

    /**
     * Listeners are notified in insertion order. Duplicates are allowed, so a listener added twice
     * is notified twice, and remove drops only the first match.
     */
    private List<ILoggingListener> listeners = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this nested class, and class
     * initialization creates it only once.
     */
    private static final class SingletonHolder {
        private static final NetLoggingInterceptor INSTANCE = new NetLoggingInterceptor();
    }

    public static NetLoggingInterceptor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void addListener(ILoggingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ILoggingListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String decryption(int state, String content) {
        // Only state 1 changes the text, by passing it through CodeUtils.decodeByAES. Any other
        // state, such as 2, returns the content unchanged.
        switch (state) {
            case 1:
                content = CodeUtils.decodeByAES(content);
                break;
            default:
                break;
        }
        return content;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final NetLogging logging = new NetLogging();
        logging.setStartTime(System.currentTimeMillis());
        logging.setUrl(request.url().toString());

        //判断是否有请求体
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        //设置协议
        Connection connection = chain.connection();
        // With no connection on the chain, the protocol falls back to HTTP_1_1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        logging.setProtocol(protocol.toString());

        logging.setMethod(request.method());

        if (hasRequestBody) {
            //设置类型
            if (requestBody.contentType() != null) {
                logging.setContentType(requestBody.contentType().toString());
            }

            //设置大小
            if (requestBody.contentLength() != -1) {
                logging.setContentLength(requestBody.contentLength());
            }
        }

        //设置Header
        Headers headers = request.headers();
        // Headers are keyed by name, so a repeated name keeps only its last value. For example,
        // two Cookie headers leave just the second.
        HashMap<String, String> headerMap = new HashMap<>();
        for (int i = 0, count = headers.size(); i < count; i++) {
            headerMap.put(headers.name(i), headers.value(i));
        }
        logging.setHeaders(headerMap);

        //判断请求体是否经过编码
        if (!hasRequestBody) {
            logging.addError("requestBody:null");
        } else if (!isBodyEncoded(headers)) {
            logging.setRequestParameters(HttpBodyUtils.requestBodyToString(requestBody));
        } else {
            logging.addError("requestBody:bodyEncoded");
        }
        // Listeners see the request side before the network call begins.
        onStart(logging);

        //请求
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // A failed proceed is reported through onError (state 2) and then rethrown, so the
            // caller still gets the exception and no timing is set.
            logging.addError("chain.proceed:" + e.toString());
            onError(logging);
            throw e;
        }
        // Only proceed is timed, with nanoTime. For example, 1,500,000,000 ns becomes 1500 ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        logging.setTimeConsuming(tookMs);

        //obtain response message
        final ResponseBody responseBody = response.body();
        try {
            String result = HttpBodyUtils.responseBodyToString(responseBody);
            // Empty or null response text counts as an error even with a 2xx code, and the code
            // and message are recorded.
            if (TextUtils.isEmpty(result)) {
                logging.addError("code:" + response.code());
                logging.addError("msg:" + response.message());
                onError(logging);
            } else {
                logging.setResponseContent(result);
                onSuccess(logging);
            }
        } catch (Throwable e) {
            logging.addError("code:" + response.code());
            logging.addError("msg:" + response.message());
            logging.addError("Throwable:" + e.getMessage());
            onError(logging);
        }
        return response;
    }

    private boolean isBodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header or "identity" means a plain body. For example, "gzip" counts as
        // encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public void onStart(NetLogging logging) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStart(logging);
        }
    }

    public void onSuccess(NetLogging logging) {
        // 1: 成功
        logging.setState(1);
        // The end time is set before onEnd, so listeners can compare it with the start time.
        logging.setEndTime(System.currentTimeMillis());
        onEnd(logging);
    }

    public void onError(NetLogging logging) {
        // 2: 失败
        logging.setState(2);
        logging.setEndTime(System.currentTimeMillis());
        onEnd(logging);
    }

    @Override
    public void onEnd(NetLogging logging) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEnd(logging);
        }
    }

}
