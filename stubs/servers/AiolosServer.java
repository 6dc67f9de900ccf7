/*
 * Stand-in for the analytics server of the aiolos SDK (com.jalnoren.aiolos), for tests and local
 * runs. Single-file program: java stubs/servers/AiolosServer.java <port|0> <key> <appKey>...
 * Listens on 127.0.0.1 and prints its port as the first line of stdout.
 *
 * - GET (any path): 200 with a "timestamp" header (seconds), as the SDK reads before a post.
 * - POST (any path; the SDK uses its base address and "/index.php/Api/Log/revice") with the form
 *   field "data": Base64, then gunzip; a JSON text is the status request ("app_key"); otherwise
 *   it is AES-decrypted with <key> (as the SDK's CipherUtil encrypts): an upload ("aky") or the
 *   one-time "ac" report (no app key in it).
 *   Answers {"status":"1"} only for what it could read and, where the request names an app key,
 *   for the app keys it was started with; {"status":"0"} otherwise.
 * - GET /received: a JSON array of every payload it could read; one stdout line per such request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AiolosServer {

    private static final Pattern APP_KEY = Pattern.compile("\"(?:app_key|aky)\":\"([^\"]*)\"");
    private static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(args[1].getBytes(StandardCharsets.UTF_8));
        List<String> appKeys = Arrays.asList(args).subList(2, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    if ("/received".equals(exchange.getRequestURI().getPath())) {
                        synchronized (received) {
                            answer(exchange, "[" + String.join(",", received) + "]");
                        }
                    } else {
                        exchange.getResponseHeaders().add("timestamp", "" + System.currentTimeMillis() / 1000);
                        answer(exchange, "{}");
                    }
                    return;
                }
                String payload = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), key);
                boolean ok = false;
                if (payload != null) {
                    Matcher appKey = APP_KEY.matcher(payload);
                    ok = !appKey.find() || appKeys.contains(appKey.group(1));
                    synchronized (received) {
                        received.add(payload);
                    }
                    System.out.println(exchange.getRequestURI().getPath() + " status " + (ok ? 1 : 0) + ": " + payload);
                }
                answer(exchange, "{\"status\":\"" + (ok ? 1 : 0) + "\"}");
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, "{\"status\":\"0\"}");
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    /** The form field "data" undone: Base64, gunzip, and AES unless it is JSON already; null if unreadable. */
    private static String decode(String form, byte[] key) {
        try {
            String data = null;
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            byte[] zipped = Base64.getDecoder().decode(data);
            String text = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
            if (text.startsWith("{")) {
                return text;
            }
            byte[] sealed = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sealed, 0, 16));
            String json = new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8);
            return json.startsWith("{") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
