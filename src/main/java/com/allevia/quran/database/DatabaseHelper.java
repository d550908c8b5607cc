/*
 * Each getListProduct call opens the database through the helper and runs one parameterized query
 * on the azkar table. It copies every row into a new Product, then closes both the cursor and the
 * helper, so no connection is held between calls.
 */
package com.allevia.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allevia.quran.werd.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Hisn al-Muslim adhkar from azkar.sqlite, which HisnMuslemListActivity copies from the
 * assets. The tables come with the asset, so onCreate makes none; the version matches the asset's
 * user_version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "azkar.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The adhkar of one category (1 to 30) in their book order; empty when it has none. */
    public List<Product> getListProduct(int category) {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Columns are read by position below (0 id, 1 zikr, 2 counter), so reordering this SELECT
        // changes what each Product receives.
        Cursor cursor = db.rawQuery("SELECT id, zikr, counter FROM azkar WHERE category = ? ORDER BY id",
                new String[]{String.valueOf(category)});
        while (cursor.moveToNext()) {
            products.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        // Closing the helper after every read means the next call reopens the database through
        // getReadableDatabase; nothing stays open between categories.
        close();
        return products;
    }
}
