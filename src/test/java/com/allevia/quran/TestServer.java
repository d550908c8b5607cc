/*
 * Serves test bytes over HTTP from the JDK's com.sun.net.httpserver on a loopback port. Tests put
 * bodies in files, and optionally limits in cut, then request url(path). A single handler on "/"
 * counts hits per path and tracks the answers in progress in atOnce, with their peak in
 * mostAtOnce. It then sends the whole body, a 404, or a chunked body that breaks off. close()
 * stops at once, so the class fits try-with-resources.
 */
package com.allevia.quran;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server for tests: serves the bytes put under a path, 404 for anything else. */
public class TestServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** Paths whose (chunked) answer breaks off after this many bytes: the connection drops. */
    public final Map<String, Integer> cut = new ConcurrentHashMap<>();
    /** The most requests that were answered at the same time. */
    public final AtomicInteger mostAtOnce = new AtomicInteger();
    private final AtomicInteger atOnce = new AtomicInteger();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back later.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts per path, so two requests for "/a" leave hits["/a"] at 2.
            hits.merge(path, 1, Integer::sum);
            // Keeps the peak, so counts of 1, 2, 1 leave mostAtOnce at 2.
            mostAtOnce.accumulateAndGet(atOnce.incrementAndGet(), Math::max);
            byte[] body = files.get(path);
            if (body != null && cut.containsKey(path)) {
                // A length of 0 means a chunked reply, so the client cannot know the size and sees
                // the break as a failed stream.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, cut.get(path));
                exchange.getResponseBody().flush();
                // Decremented before the throw, so the in-progress count stays balanced.
                atOnce.decrementAndGet();
                throw new IOException("dropped"); // the server closes the connection
            }
            // -1 means no body for the 404; a 200 declares its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            atOnce.decrementAndGet();
            exchange.close();
        });
        server.start();
    }

    /** Runs the main looper's due tasks until the condition holds (background work may be pending). */
    public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds after the first call.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main looper's due tasks; the sleep gives background threads time between
            // checks.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
