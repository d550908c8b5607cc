/*
 * Sends the tests' outgoing HTTP to local files, so no test reaches the network. install() creates
 * a temporary folder and stores its path in a system property. It then registers a URL stream
 * handler factory, which gives http and https URLs to any host but this machine a Local connection
 * that reads from that folder. It also sets a proxy selector that points other clients at a closed
 * loopback port. serve() calls install() first, so tests may call either one first.
 */
package com.allevia.quran;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Test helper for code that builds its own (hidden) URLs: every http(s) request made through URL to
 * another host than this machine answers from the files of a local folder (a translation request
 * with "target=xx" from translate_xx.json, anything else from the file named as the URL's last path
 * segment; no file: 404), and OkHttp's requests to other hosts go to a closed local port. Requests
 * to this machine (other tests' local servers) go through as before.
 */
public final class LocalWeb {
    /**
     * Holds the folder path, and its presence also marks that install() has already run.
     */
    static final String DIR = "localweb.dir";

    public static synchronized void install() {
        // URL.setURLStreamHandlerFactory throws an Error on a second call in one JVM, so any call
        // after the first must stop here.
        if (System.getProperty(DIR) != null) return;
        try {
            System.setProperty(DIR, Files.createTempDirectory("localweb").toString());
            // URLs made against these keep the JDK's own handlers
            URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
            // Protocols starting with "http" (http and https) get this handler; returning null for
            // any other protocol leaves the JDK's default handler in place.
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL url) throws IOException {
                    if (!local(url.getHost())) return new Local(url);
                    // Rebuilding the full spec against the matching context URL makes the new URL
                    // reuse that context's handler rather than this factory, so the request
                    // reaches the real local server.
                    return new URL(url.getProtocol().equals("http") ? http : https, url.toString()).openConnection();
                }
            } : null);
            ProxySelector.setDefault(new ProxySelector() {
                @Override public List<Proxy> select(URI uri) {
                    return Collections.singletonList(local(uri.getHost()) ? Proxy.NO_PROXY
                            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                }
                // Nothing is done on failure, so no fallback route is tried.
                @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only these two exact spellings count as this machine; any other host name is answered
     * locally.
     */
    static boolean local(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost");
    }

    /** Writes a file that the next requests are answered from. */
    public static void serve(String name, byte[] body) throws IOException {
        install();
        // An existing file of the same name is overwritten, so a later serve() replaces what an
        // earlier one wrote.
        Files.write(new File(System.getProperty(DIR), name).toPath(), body);
    }

    static final class Local extends HttpURLConnection {
        Local(URL url) { super(url); }

        File file() {
            String query = url.getQuery() == null ? "" : url.getQuery();
            int target = query.lastIndexOf("target=");
            String name = target >= 0 ? "translate_" + query.substring(target + 7) + ".json"
                    : url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            return new File(System.getProperty(DIR), name);
        }

        /**
         * No I/O happens here; file() is looked up again on each call, so a file served after the
         * connection was made still counts.
         */
        @Override public void connect() { connected = true; }
        @Override public void disconnect() { }
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() { return file().isFile() ? 200 : 404; }

        @Override public InputStream getInputStream() throws IOException {
            // A missing file throws FileNotFoundException, which is what the JDK's
            // HttpURLConnection does on a 404.
            if (!file().isFile()) throw new FileNotFoundException(url.toString());
            return new FileInputStream(file());
        }
    }
}
