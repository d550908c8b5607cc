/*
 * Test helpers for the reader's downloads. The static initializer installs a JVM-wide URL handler
 * once. It passes loopback requests through unchanged and sends every other http(s) request to the
 * current test server, keyed by the last path segment. While hold is set, those requests block on
 * it first. The other methods build page PNGs, zips and the raw bytes of the test database for the
 * server to hand out.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.graphics.Bitmap;

import com.allevia.quran.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes page images and the zips to download, and answers the reader's own URLs. */
final class ReadingFixtures {
    /** Where the reader's own-built URLs are answered: by the last path segment. */
    static volatile TestServer server;
    /** While set, requests wait for it: a download stays running until it is cancelled. */
    static volatile CountDownLatch hold;
    private static final URL LOCAL_HTTP;

    static {
        try {
            // Made before the factory, so it keeps the JDK's own http handler.
            LOCAL_HTTP = new URL("http://127.0.0.1/");
            // The factory is asked for every protocol. It returns null for anything not starting
            // with "http", which leaves the JDK's default handler in place. A JVM accepts only one
            // such factory, so this code runs once, when the class first loads.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String host = u.getHost();
                    if (host.equals("127.0.0.1") || host.equals("localhost")) {
                        // Building the URL against LOCAL_HTTP gives it that URL's JDK handler
                        // instead of this one, so the request does not come back here.
                        return new URL(LOCAL_HTTP, u.toString()).openConnection();
                    }
                    // Reads the volatile field once, so the null check and the await use the same
                    // latch even if a test resets hold in between.
                    CountDownLatch gate = hold;
                    try {
                        if (gate != null) gate.await();
                    } catch (InterruptedException e) {
                        // Interruption is rethrown as an IOException, the only checked exception
                        // that openConnection declares.
                        throw new IOException(e);
                    }
                    if (server == null) throw new IOException("no test server for " + u.getPath());
                    String path = u.getPath();
                    // Keeps the last segment with its slash. For example, "/files/pages.zip"
                    // becomes "/pages.zip" before it goes to server.url.
                    return new URL(LOCAL_HTTP, server.url(path.substring(path.lastIndexOf('/')))).openConnection();
                }
            });
        } catch (IOException e) {
            // Any failure here surfaces as the class's initializer error.
            throw new IllegalStateException(e);
        }
    }

    static File databaseFile(Context context) {
        return context.getDatabasePath("quran_db");
    }

    static File pagesDir(Context context, int style) throws IOException {
        // Goes two levels up from the database file, past the databases directory, to the app's
        // data directory. For example, ".../databases/quran_db" with style 1 gives
        // ".../quran_pages_1".
        return new File(databaseFile(context).getParentFile().getParentFile().getCanonicalFile(), "quran_pages_" + style);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Produces a blank 8×12 PNG image.
        Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void makePages(File dir, int... pages) throws IOException {
        dir.mkdirs();
        for (int page : pages) {
            // Files are named "page<N>.png". For example, makePages(dir, 1, 2) writes page1.png
            // and page2.png.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "page" + page + ".png"))) {
                out.write(png());
            }
        }
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are read only after the try block, because closing the stream writes the zip's
        // central directory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The test database of QuranTestDb, as the bytes that the download unzips. */
    static byte[] databaseBytes(Context context) throws IOException {
        QuranTestDb.create(context);
        byte[] bytes = Files.readAllBytes(databaseFile(context).toPath());
        // Deletes the file once its bytes are read, so the download has to supply the database
        // again.
        databaseFile(context).delete();
        return bytes;
    }
}
