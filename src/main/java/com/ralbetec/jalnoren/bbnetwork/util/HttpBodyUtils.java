package com.ralbetec.jalnoren.bbnetwork.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Request and response bodies as text, for the network log.
 */
public final class HttpBodyUtils {

    private HttpBodyUtils() {
    }

    /**
     * The request body's text, in its charset (UTF-8 if none).
     */
    public static String requestBodyToString(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readString(charset(body.contentType()));
    }

    /**
     * The response body's text, read from a copy of its buffer so the caller can still read the body.
     */
    public static String responseBodyToString(ResponseBody body) throws IOException {
        if (body == null) {
            return null;
        }
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        return source.getBuffer().clone().readString(charset(body.contentType()));
    }

    private static Charset charset(MediaType type) {
        return type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
    }
}
