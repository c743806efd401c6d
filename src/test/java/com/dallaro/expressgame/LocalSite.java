package com.dallaro.expressgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game site's stand-in on this machine: records each request ("path body") and answers with {@link #answer}. */
class LocalSite {
    /**
     * Each entry is "path body". The queue outlives single tests, so take() skips stale entries.
     */
    static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    static String answer;
    private static HttpServer server;

    /** Starts the site once and points every http URL of the app at it. */
    static void start() throws Exception {
        if (server == null) {
            // Port 0 lets the OS pick a free port. The server is created once per JVM and then
            // reused.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = exchange.getRequestBody().readAllBytes();
                // ISO_8859_1 maps each byte to one char, so binary multipart bytes survive and
                // contains() can find them.
                requests.add(exchange.getRequestURI() + " " + new String(body, StandardCharsets.ISO_8859_1));
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                // -1 sends no body for an empty answer; a length of 0 would mean a chunked body.
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        }
        // On later calls URL_ROOT already equals this root, so replace changes nothing. Every
        // public UrlInfo field must be a static String.
        String oldRoot = UrlInfo.URL_ROOT;
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (Field f : UrlInfo.class.getFields()) {
            f.set(null, ((String) f.get(null)).replace(oldRoot, root));
        }
        // The register URL is copied again here because a test may have overwritten it.
        MessageReceivingService.GCM_REGISTER_URL = UrlInfo.URL_EXP_REGID;
        requests.clear();
        answer = "ok";
    }

    /** The body of the next request to that path; requests that a test before left behind are passed over. */
    static String take(String path) throws InterruptedException {
        // Each poll waits up to 20 s. Requests to other paths are dropped.
        for (String request; (request = requests.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (request.startsWith(path + " ")) {
                return request.substring(path.length() + 1);
            }
        }
        throw new AssertionError("no request reached " + path);
    }

    /** Runs the main looper until background work has handed its result back. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This waits at most 400 × 50 ms = 20 s and runs queued main-thread work after each sleep.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
