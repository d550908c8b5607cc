/*
 * Reads Quran data from a SQLite database through SQLiteAssetHelper: per-sura text columns from
 * the quran table, and sura names and verse counts from quran_index. Every query method opens a
 * readable database and runs one raw query. It copies one column into a new ArrayList in cursor
 * order, then closes the cursor and the database before returning.
 */
package com.allevia.quran.reading.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevia.quran.reading.db.helper.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public final class DBManager extends SQLiteAssetHelper {

    /**
     * Shared instance, created by the first getInstance call and kept from then on; later calls
     * return it whatever context they pass.
     */
    public static DBManager INSTANTS = null;

    public static DBManager getInstance(Context context) {
        if (INSTANTS == null) {
            INSTANTS = new DBManager(context);
        }
        return INSTANTS;
    }

    public DBManager(Context context) {
        super(context);
    }

    /**
     * Returns e3rab_quran for each row whose sura_num equals sura, in cursor order. A sura number
     * with no rows gives an empty list.
     */
    public final List<String> getE3rabList(int sura) {
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM quran WHERE sura_num = ? ", new String[]{String.valueOf(sura)});
        // getColumnIndex gives -1 when the column is missing, and reading index -1 then fails, so
        // the table must have an e3rab_quran column.
        int index = cursor.getColumnIndex("e3rab_quran");
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(index));
        }
        cursor.close();
        readableDatabase.close();
        return arrayList;
    }

    public final List<String> getM3aniList(int sura) {
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // The second bound value is an empty string, so rows whose ma3ny_aya is null or empty are
        // skipped. The list can therefore be shorter than the sura's verse count, and its
        // positions need not match those of getE3rabList.
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM quran WHERE sura_num = ? AND ma3ny_aya IS NOT NULL AND ma3ny_aya != ? ", new String[]{String.valueOf(sura), ""});
        int index = cursor.getColumnIndex("ma3ny_aya");
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(index));
        }
        cursor.close();
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Reads num_ayat from every quran_index row. The query has no ORDER BY and is the same as
     * getSuraList's, so both lists follow the order that this query returns.
     */
    @SuppressLint("Range")
    public final List<Integer> getSuraAyatNums() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM quran_index", null);
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getInt(cursor.getColumnIndex("num_ayat")));
        }
        cursor.close();
        readableDatabase.close();
        return arrayList;
    }

    public final List<String> getSuraList() {
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM quran_index", null);
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(cursor.getColumnIndex("sura")));
        }
        cursor.close();
        readableDatabase.close();
        return arrayList;
    }

    public final List<String> getTafsirList(int sura, int tafsir) {
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM quran WHERE sura_num = ? ", new String[]{String.valueOf(sura)});
        int column;
        // Picks the column from tafsir: 1 gives tafsir_saadi, 2 gives tafsir_baghawi and 3 gives
        // ebn_kather. Any other value, such as 0 or 7, falls back to tafsir_moysar.
        if (tafsir == 1) {
            column = cursor.getColumnIndex("tafsir_saadi");
        } else if (tafsir == 2) {
            column = cursor.getColumnIndex("tafsir_baghawi");
        } else if (tafsir == 3) {
            column = cursor.getColumnIndex("ebn_kather");
        } else {
            column = cursor.getColumnIndex("tafsir_moysar");
        }
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(column));
        }
        cursor.close();
        readableDatabase.close();
        return arrayList;
    }
}
