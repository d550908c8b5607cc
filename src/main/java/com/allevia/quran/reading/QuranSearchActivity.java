/*
 * Loads every verse row from the bundled database and shows it in a single-column list that the
 * base search activity can filter. getList builds one QuranSearch per row, and notifyItems swaps a
 * filtered list into the adapter and redraws it. A click puts that verse's page number in the
 * result intent and closes the activity with RESULT_OK.
 */
package com.allevia.quran.reading;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.ActivityUtils;
import com.allevia.quran.reading.db.DBManager;
import com.allevia.quran.reading.db.helper.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable list of Quran verses; clicking a verse returns its page to the caller.
 */
public class QuranSearchActivity extends BaseSearchActivity<QuranSearch> implements OnItemClickListener {

    /**
     * Main activity context.
     */
    public final QuranSearchActivity context = this;
    /**
     * The search adapter.
     */
    public QuranSearchAdapter searchAdapter;

    @Override
    public final List<QuranSearch> getList() {
        // DBManager supplies a shared helper for the bundled database.
        SQLiteAssetHelper mHelper = DBManager.getInstance(this);
        List<QuranSearch> fList = new ArrayList<>();
        SQLiteDatabase mDb = mHelper.getReadableDatabase();
        // Reads the whole table into memory, with one QuranSearch per row, in the order the query
        // returns them.
        Cursor mCursor = mDb.rawQuery("SELECT sura, aya, aya_num, search_aya, page_aya FROM quran", null);
        while (mCursor.moveToNext()) {
            QuranSearch item = new QuranSearch();
            // Columns are looked up by name, so reordering the SELECT list does not change which
            // field gets which value.
            item.sura = mCursor.getString(mCursor.getColumnIndex("sura"));
            item.aya = mCursor.getString(mCursor.getColumnIndex("aya"));
            item.ayaNum = mCursor.getInt(mCursor.getColumnIndex("aya_num"));
            item.searchAya = mCursor.getString(mCursor.getColumnIndex("search_aya"));
            item.pageAya = mCursor.getInt(mCursor.getColumnIndex("page_aya"));
            fList.add(item);
        }
        // The cursor and database are closed once all rows are copied into the list.
        mCursor.close();
        mDb.close();
        return fList;
    }

    @Override
    public final void notifyItems(List<QuranSearch> temp) {
        // The adapter's existing list is cleared and refilled rather than replaced, and
        // notifyDataSetChanged then redraws every row.
        searchAdapter.mRecyclerViewItems.clear();
        searchAdapter.mRecyclerViewItems.addAll(temp);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        ActivityUtils.setupToolbar(context, " ");
        RecyclerView recyclerView = findViewById(R.id.rec_index);
        // A span count of 1 makes the grid a plain single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with the base class's fItems list.
        searchAdapter = new QuranSearchAdapter(fItems, recyclerView);
        // Clicks in the adapter are routed back to onItemClick.
        searchAdapter.onItemClickListener = this;
        recyclerView.setAdapter(searchAdapter);
    }

    public final void onItemClick(int position) {
        QuranSearch obj = fItems.get(position);
        Intent intent = new Intent();
        // The page number is stored as an int under EXTRA_TEXT, so the caller must read it back as
        // an int.
        intent.putExtra(Intent.EXTRA_TEXT, obj.pageAya);
        setResult(RESULT_OK, intent);
        // Finishing returns the result to the activity that launched this one.
        finish();
    }
}
