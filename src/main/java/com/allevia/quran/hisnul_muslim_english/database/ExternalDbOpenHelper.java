/*
 * The constructor does all the work: it copies the asset byte for byte when the file at
 * getDatabasePath is absent. It then opens the file writable at once and keeps it in database for
 * the object's life. sInstance is a shared slot that callers fill so other code, such as the
 * bookmark toggle, can reach that open database.
 */
package com.allevia.quran.hisnul_muslim_english.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships in the assets. The asset is copied into the app's databases folder
 * only when no copy is there yet, because the bookmarks are stored in the copy; the copy is then
 * open read-write in database.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public static ExternalDbOpenHelper sInstance;

    public SQLiteDatabase database;

    public ExternalDbOpenHelper(Context appContext, String dbName) {
        super(appContext, dbName, null, DATABASE_VERSION);
        File file = appContext.getDatabasePath(dbName);
        if (!file.exists()) {
            // The databases folder may not exist yet on a fresh install, so it is created before
            // writing.
            file.getParentFile().mkdirs();
            try (InputStream in = appContext.getAssets().open(dbName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // A failed copy is rethrown unchecked, so construction fails and no helper is
                // returned.
                throw new IllegalStateException("Cannot copy the asset " + dbName, e);
            }
        }
        // If the copied file's user_version is 0, SQLiteOpenHelper runs the empty onCreate and
        // stamps version 1; the copied tables are used as they are.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
