/*
 * Loads the bookmarked duas of one group on a worker thread: loadInBackground queries the dua
 * table for rows whose group_id equals mGroup and whose fav is 1, and turns each row into a Dua.
 * The base loader supplies the shared database helper and passes the finished list on to started
 * listeners.
 */
package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractQueryLoader} that returns the bookmarked {@link Dua}
 * entries of one group
 */
public final class BookmarkDetailsLoader extends AbstractQueryLoader<List<Dua>> {

	public int mGroup;

	public BookmarkDetailsLoader(Context context, int group) {
		super(context);
		mGroup = group;
	}

	/* Runs on a worker thread */
	@Override
	public List<Dua> loadInBackground() {
		Cursor cursor = null;
		// These indices follow the order of the projection array passed to query, so the two must
		// change together.
		final int idCol = 0;
		final int favCol = 1;
		final int duaArCol = 2;
		final int duaTransCol = 3;
		final int duaRefCol = 4;
		try {
			cursor = mDbHelper.database
					.query("dua",
							new String[] {"_id", "fav", "ar_dua", "en_translation", "en_reference"},
							"group_id=" + mGroup + " AND fav= 1",
							null,
							null,
							null,
							null);

			List<Dua> details = new ArrayList<Dua>();
			// When no rows match, an empty list is returned rather than null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					final int id = Integer.parseInt(cursor.getString(idCol));
					// Only a stored value of exactly 1 counts as bookmarked.
					final boolean fav = cursor.getInt(favCol) == 1;
					final String duaAr = cursor.getString(duaArCol);
					final String duaTrans = cursor.getString(duaTransCol);
					final String duaRef = cursor.getString(duaRefCol);

					details.add(new Dua(id, fav, duaAr, duaTrans, duaRef));
				} while (cursor.moveToNext());
			}

			return details;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
