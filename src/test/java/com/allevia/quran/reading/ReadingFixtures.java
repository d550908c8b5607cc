package com.allevia.quran.reading;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.allevia.hwarch.R;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes the Quran database, page images and their zips, and answers the reader's own URLs. */
final class ReadingFixtures {
    static final String[] FATIHA = {"بسم الله الرحمن الرحيم", "الحمد لله رب العالمين", "الرحمن الرحيم",
            "مالك يوم الدين", "إياك نعبد وإياك نستعين", "اهدنا الصراط المستقيم",
            "صراط الذين أنعمت عليهم غير المغضوب عليهم ولا الضالين"};
    /** Where the reader's own-built URLs are answered: by the last path segment. */
    static volatile TestServer server;
    private static final URL LOCAL_HTTP;

    static {
        try {
            // Made before the factory, so it keeps the JDK's own http handler.
            LOCAL_HTTP = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String host = u.getHost();
                    if (host.equals("127.0.0.1") || host.equals("localhost")) {
                        return new URL(LOCAL_HTTP, u.toString()).openConnection();
                    }
                    if (server == null) throw new IOException("no test server for " + u.getPath());
                    String path = u.getPath();
                    return new URL(LOCAL_HTTP, server.url(path.substring(path.lastIndexOf('/')))).openConnection();
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static File databaseFile(Context context) {
        return context.getDatabasePath("quran_db");
    }

    static File pagesDir(Context context, int style) throws IOException {
        return new File(databaseFile(context).getParentFile().getParentFile().getCanonicalFile(), "quran_pages_" + style);
    }

    /** The two tables the reader's screens read: Al-Fatiha and the first ayah of Al Imran. */
    static void makeDatabase(Context context, File file) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE quran (sura_num INTEGER, sura TEXT, aya TEXT, aya_num INTEGER, search_aya TEXT,"
                + " page_aya INTEGER, tafsir_moysar TEXT, tafsir_saadi TEXT, tafsir_baghawi TEXT, ebn_kather TEXT,"
                + " e3rab_quran TEXT, ma3ny_aya TEXT)");
        db.execSQL("CREATE TABLE quran_index (sura TEXT, num_ayat INTEGER)");
        for (int i = 0; i < FATIHA.length; i++) {
            addAyah(db, 1, "الفاتحة", FATIHA[i], i + 1, 1, i < 2 ? "meaning of Al-Fatiha " + (i + 1) : "");
        }
        addAyah(db, 3, "آل عمران", "الم", 1, 50, null);
        String[] names = context.getResources().getStringArray(R.array.sura_names_ar);
        for (int s = 0; s < 114; s++) {
            ContentValues row = new ContentValues();
            row.put("sura", names[s]);
            row.put("num_ayat", QuranData.getNumberOfAyahsForSuraArray[s]);
            db.insert("quran_index", null, row);
        }
        db.close();
    }

    private static void addAyah(SQLiteDatabase db, int sura, String name, String aya, int num, int page, String meaning) {
        ContentValues row = new ContentValues();
        row.put("sura_num", sura);
        row.put("sura", name);
        row.put("aya", aya);
        row.put("aya_num", num);
        row.put("search_aya", aya);
        row.put("page_aya", page);
        for (String column : new String[]{"tafsir_moysar", "tafsir_saadi", "tafsir_baghawi", "ebn_kather", "e3rab_quran"}) {
            row.put(column, column + " " + sura + ":" + num);
        }
        row.put("ma3ny_aya", meaning);
        db.insert("quran", null, row);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void makePages(File dir, int... pages) throws IOException {
        dir.mkdirs();
        for (int page : pages) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "page" + page + ".png"))) {
                out.write(png());
            }
        }
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static byte[] databaseBytes(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "made_quran_db");
        makeDatabase(context, file);
        return Files.readAllBytes(file.toPath());
    }
}
