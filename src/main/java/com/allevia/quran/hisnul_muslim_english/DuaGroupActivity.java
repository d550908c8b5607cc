/*
 * onCreate fixes the mode from the extras into mBookmarks and mGroup, and onCreateLoader picks one
 * of four loaders from those two flags. Loaded rows are copied into mItems, which DuaAdapter reads
 * directly. Tapping a group relaunches this activity for that group, and a bookmark toggle writes
 * straight to the database held by ExternalDbOpenHelper.sInstance.
 */
package com.allevia.quran.hisnul_muslim_english;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevia.hwarch.R;
import com.allevia.quran.hisnul_muslim_english.database.ExternalDbOpenHelper;
import com.allevia.quran.hisnul_muslim_english.loader.BookmarkDetailsLoader;
import com.allevia.quran.hisnul_muslim_english.loader.BookmarkGroupLoader;
import com.allevia.quran.hisnul_muslim_english.loader.DuaDetailsLoader;
import com.allevia.quran.hisnul_muslim_english.loader.DuaGroupLoader;
import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

/**
 * Hisnul Muslim in English. Without extras it lists the dua groups, with a way to the bookmarks;
 * with "bookmarks" it lists only the groups that hold bookmarked duas. With "group_id" it lists
 * that group's duas (only the bookmarked ones under "bookmarks"), each with a bookmark toggle.
 * The list reloads each time the screen starts, so it follows bookmarks changed elsewhere.
 */
public class DuaGroupActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Dua>> {

    public static final String EXTRA_BOOKMARKS = "bookmarks";
    public static final String EXTRA_GROUP = "group_id";
    public static final String EXTRA_TITLE = "title";

    /**
     * Both are set once in onCreate; mGroup 0 means the group-list mode, and any other value is
     * the group whose duas are shown.
     */
    private boolean mBookmarks;
    private int mGroup;
    /**
     * Owned by the activity and read directly by DuaAdapter, so it changes only on the main thread
     * and is always followed by notifyDataSetChanged.
     */
    private final List<Dua> mItems = new ArrayList<>();
    private final BaseAdapter mAdapter = new DuaAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dua_group);
        mBookmarks = getIntent().getBooleanExtra(EXTRA_BOOKMARKS, false);
        // The default 0 selects the group list, so a group whose id is 0 could never be opened as
        // a group.
        mGroup = getIntent().getIntExtra(EXTRA_GROUP, 0);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.dua_title)).setText(title != null ? title
                : getString(mBookmarks ? R.string.dua_bookmarks : R.string.hisn_almuslim_english));

        View bookmarks = findViewById(R.id.dua_bookmarks);
        // The bookmarks entry shows only on the plain group list: bookmarks false and group 0
        // gives VISIBLE, while group 5 gives GONE.
        bookmarks.setVisibility(mBookmarks || mGroup > 0 ? View.GONE : View.VISIBLE);
        bookmarks.setOnClickListener(v -> startActivity(
                new Intent(this, DuaGroupActivity.class).putExtra(EXTRA_BOOKMARKS, true)));

        ListView list = findViewById(R.id.dua_list);
        if (mBookmarks) {
            // Only the bookmark lists can be legitimately empty, so only they get the empty view.
            list.setEmptyView(findViewById(R.id.dua_empty));
        }
        list.setAdapter(mAdapter);
        // Only group rows open a new screen, and they carry mBookmarks along; tapping group 7 in
        // the bookmark list opens bookmarks true and group_id 7, which loads BookmarkDetailsLoader
        // for 7.
        if (mGroup == 0) {
            list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                    new Intent(this, DuaGroupActivity.class)
                            .putExtra(EXTRA_BOOKMARKS, mBookmarks)
                            .putExtra(EXTRA_GROUP, mItems.get(position).getId())
                            .putExtra(EXTRA_TITLE, mItems.get(position).getTitle())));
        }
        // initLoader with id 0 reconnects to the existing loader after a configuration change
        // instead of creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<List<Dua>> onCreateLoader(int id, Bundle args) {
        if (mGroup == 0) {
            // Group lists come from the group loaders, and a group's duas from the details
            // loaders; the bookmark flag picks the bookmarked variant of each.
            return mBookmarks ? new BookmarkGroupLoader(this) : new DuaGroupLoader(this);
        }
        return mBookmarks ? new BookmarkDetailsLoader(this, mGroup) : new DuaDetailsLoader(this, mGroup);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Dua>> loader, List<Dua> data) {
        // The group loaders give null when there are no rows.
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        // Every load replaces the whole list, because mItems is cleared first.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Dua>> loader) {
        // The list is emptied so the adapter no longer shows rows from a loader that has been
        // released.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The in-memory Dua is updated first so a rebound row keeps the new checked state, then the
     * fav column (1 or 0) is written on the main thread. This needs ExternalDbOpenHelper.sInstance
     * to have been created before any toggle.
     */
    private void setBookmark(Dua dua, boolean fav) {
        dua.setFav(fav);
        ExternalDbOpenHelper.sInstance.database.execSQL("UPDATE dua SET fav=? WHERE _id=?",
                new Object[]{fav ? 1 : 0, dua.getId()});
    }

    private final class DuaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Dua dua = mItems.get(position);
            // mGroup never changes for an activity, so every convertView here comes from the same
            // layout branch and the cast is consistent.
            if (mGroup == 0) {
                TextView v = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false));
                v.setText(dua.getTitle());
                return v;
            }
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dua, parent, false);
            ((TextView) v.findViewById(R.id.dua_ar)).setText(dua.getArDua());
            ((TextView) v.findViewById(R.id.dua_translation)).setText(dua.getEnTranslation());
            ((TextView) v.findViewById(R.id.dua_reference)).setText(dua.getEnReference());
            CheckBox bookmark = v.findViewById(R.id.dua_bookmark);
            bookmark.setChecked(dua.isFav());
            // A click listener, not a checked-change listener, is used so the setChecked call
            // during binding does not trigger a database write.
            bookmark.setOnClickListener(b -> setBookmark(dua, ((CheckBox) b).isChecked()));
            return v;
        }
    }
}
