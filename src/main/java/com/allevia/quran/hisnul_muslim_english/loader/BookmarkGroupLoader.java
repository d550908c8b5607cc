package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractQueryLoader} that returns the groups holding bookmarked
 * duas as {@link Dua} id and title entries, or null if there are none
 */
public final class BookmarkGroupLoader extends AbstractQueryLoader<List<Dua>> {

	public BookmarkGroupLoader(Context context) {
		super(context);
	}

	/* Runs on a worker thread */
	@Override
	public List<Dua> loadInBackground() {
		Cursor cursor = null;
		final int idCol = 0;
		final int enTitleCol = 1;
		try {
			// Groups with at least one row where fav is 1; each group comes once, however many
			// bookmarks it has.
			cursor = mDbHelper.database.rawQuery("SELECT _id, en_title FROM dua_group WHERE _id IN (SELECT group_id FROM dua WHERE fav=?)", new String[] {"1"});
			// Stays null when nothing matches, so callers must check for null rather than an empty
			// list.
			List<Dua> titles = null;
			if (cursor != null && cursor.moveToFirst()) {
				titles = new ArrayList<>();
				do {
					// The group id is stored as the id of the returned entry.
					final int id = cursor.getInt(idCol);
					final String enTitle = cursor.getString(enTitleCol);
					titles.add(new Dua(id, enTitle));
				} while (cursor.moveToNext());
			}

			return titles;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
