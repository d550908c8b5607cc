/*
 * Keeps a Context and opens the database at its getDatabasePath location read-only; each call
 * opens a new connection, which the caller must close.
 */
package com.allevia.quran.reading.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the Quran database that the reader downloads and unzips into the app's databases folder.
 * The file is only read, and a missing file is never created here.
 */
public class SQLiteAssetHelper {
    public static final String DATABASE_NAME = "quran_db";

    public final Context context;

    public SQLiteAssetHelper(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getReadableDatabase() {
        // Opening a file that does not exist throws an SQLiteException instead of creating the
        // file.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }
}
