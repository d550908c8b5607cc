/*
 * Test Application for OnlinePlayerTest. served() lazily installs one process-wide URL handler for
 * http and https, which answers each URL from a shared map of byte arrays. onCreate makes the
 * network look absent while App's own onCreate runs. LocalConnection is the connection the handler
 * returns: it opens no socket, and reports 200 with the body's length, or 404 when the map has no
 * entry for the URL.
 */
package com.allevia.quran.lestining;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allevia.quran.App;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app as Android starts it, with two test inputs: every http(s) URL is answered from the
 * files a test serves (404 for the rest, so nothing leaves this machine), and App.onCreate runs
 * its offline branch (its remote settings fetch goes through OkHttp, which no URL handler sees).
 */
public class OnlineTestApp extends App {

    /** Served files by URL; kept in the system properties so every test class loader sees one map. */
    @SuppressWarnings("unchecked")
    public static Map<String, byte[]> served() {
        // Locking the properties object makes the check and the creation one step, so two callers
        // cannot each install a map.
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get("online.test.served");
            if (map == null) {
                map = new ConcurrentHashMap<String, byte[]>();
                System.getProperties().put("online.test.served", map);
                final Map<String, byte[]> files = (Map<String, byte[]>) map;
                final URLStreamHandler handler = new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) {
                        // The full URL string is looked up when a connection opens, so files added
                        // to the map later are still served.
                        return new LocalConnection(u, files.get(u.toString()));
                    }
                };
                try {
                    // The factory can be set only once per JVM. A later call throws an Error,
                    // which is caught and ignored, leaving the earlier handler in place.
                    URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? handler : null);
                } catch (Error alreadySet) {
                }
            }
            return (Map<String, byte[]>) map;
        }
    }

    @Override
    public void onCreate() {
        // Installs the handler before App.onCreate can open any URL.
        served();
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        // The current network info is saved, cleared for super.onCreate, then put back so code
        // that runs later sees a connection.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        super.onCreate();
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    static final class LocalConnection extends HttpsURLConnection {
        private final byte[] body;

        LocalConnection(URL url, byte[] body) {
            super(url);
            this.body = body;
        }

        /**
         * Nothing is opened; only the inherited connected flag is set.
         */
        @Override public void connect() { connected = true; }
        @Override public void disconnect() { }
        @Override public boolean usingProxy() { return false; }
        @Override public int getResponseCode() { return body == null ? 404 : 200; }
        @Override public String getResponseMessage() { return body == null ? "Not Found" : "OK"; }
        @Override public String getHeaderField(String name) {
            // Only content-length is answered, from the body size; every other header is null.
            return "content-length".equalsIgnoreCase(name) && body != null ? String.valueOf(body.length) : null;
        }
        @Override public InputStream getInputStream() throws FileNotFoundException {
            // A missing entry throws FileNotFoundException, as HttpURLConnection does for a 404.
            if (body == null) throw new FileNotFoundException(url.toString());
            return new ByteArrayInputStream(body);
        }
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
    }
}
