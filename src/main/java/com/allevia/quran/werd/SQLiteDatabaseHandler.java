package com.allevia.quran.werd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allevia.quran.werd.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database file named by db; each name gives a separate file with the same schema. Every
 * query method closes the database before returning.
 */
public final class SQLiteDatabaseHandler extends SQLiteOpenHelper {


    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Labels table name
    private static final String TABLE_LABELS = "labels";
    // Details table name
    private static final String TABLE_DETAILS = "details";

    // Labels Table Columns names
    private static final String KEY_ID = "id";
    // Details table DET Columns names
    private static final String KEY_DET_ID = "detid";
    private static final String KEY_DET_NAME = "detname";
    private static final String KEY_DET_CO = "detcounter";
    // Labels and details Table Columns names
    private static final String KEY_NAME = "name";

    public SQLiteDatabaseHandler(Context context, String db) {

        super(context, db, null, DATABASE_VERSION);
    }


    // Creating Tables
    @Override
    public final void onCreate(SQLiteDatabase db) {

        String CREATE_LABELS_TABLE = "CREATE TABLE " + TABLE_LABELS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME
                + " TEXT NOT NULL UNIQUE," + KEY_DET_CO + " TEXT" + ")";

        db.execSQL(CREATE_LABELS_TABLE);

        // Column order matters: readers use SELECT * with index 1 for detname and 2 for
        // detcounter.
        String CREATE_DETAILS_TABLE = "CREATE TABLE " + TABLE_DETAILS + "("
                + KEY_DET_ID + " INTEGER PRIMARY KEY," + KEY_DET_NAME + " TEXT NOT NULL UNIQUE," + KEY_DET_CO + " TEXT" + ")";

        db.execSQL(CREATE_DETAILS_TABLE);
    }

    // Upgrading database
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LABELS);

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);


        // Create tables again
        onCreate(db);
    }

    /*
     * Labels and Details Methods
     */


    // Deleting single detail row by its title
    public final void deleteRowByTitle(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the exact title in the details table only; the database is left open.
        db.delete(TABLE_DETAILS, KEY_DET_NAME + "=?", new String[]{name});
    }


    //Get all Details
    public final List<Product> getAllDetails() {

        List<Product> Details = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DETAILS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Product ids are always 0 here. detcounter is TEXT but is read with getInt, so SQLite
        // converts it, and non-numeric text reads as 0.
        if (cursor.moveToFirst()) {
            do {
                // Adding detail to list
                Details.add(new Product(0, cursor.getString(1), cursor.getInt(2)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning details
        return Details;
    }
    public final List<String> getNames() {
        // Select All Query
        List<String> Names = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DETAILS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding name to list
                Names.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning names
        return Names;
    }
    /**
     * Returns counters as the stored text, unlike getAllDetails, which reads them as int.
     */
    public final List<String> getCounters() {
        // Select All Query
        List<String> Counters = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_DETAILS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding counter to list
                Counters.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning counters
        return Counters;
    }

    public final void insertDetails(String usertitle, String userprocedure) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_DET_NAME, usertitle);
        cv.put(KEY_DET_CO, userprocedure);
        // detname is UNIQUE, so a duplicate title makes insert return -1 rather than throw.
        db.insert(TABLE_DETAILS, null, cv);
        db.close();
    }

}
