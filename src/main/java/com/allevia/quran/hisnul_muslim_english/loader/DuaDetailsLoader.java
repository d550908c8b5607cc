/*
 * Loads every dua of one group on a worker thread, bookmarked or not. loadInBackground queries the
 * dua table for rows whose group_id equals mGroup and maps each row to a Dua carrying its id,
 * favourite flag, Arabic text, translation and reference.
 */
package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractQueryLoader} that returns all {@link Dua} entries
 * of one group
 */
public final class DuaDetailsLoader extends AbstractQueryLoader<List<Dua>> {

	public int mGroup;

	public DuaDetailsLoader(Context context, int group) {
		super(context);
		mGroup = group;
	}

	/* Runs on a worker thread */
	@Override
	public List<Dua> loadInBackground() {
		Cursor cursor = null;
		// These indices follow the order of the projection array below, so both must change
		// together.
		final int idCol = 0;
		final int favCol = 1;
		final int duaArCol = 2;
		final int duaTransCol = 3;
		final int duaRefCol = 4;
		try {
			cursor = mDbHelper.database.query("dua",
							new String[] {"_id", "fav", "ar_dua", "en_translation", "en_reference"},
							"group_id=" + mGroup,
							null,
							null,
							null,
							null);

			// With no matching rows the result is an empty list, not null.
			List<Dua> details = new ArrayList<Dua>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					final int id = Integer.parseInt(cursor.getString(idCol));
					// fav is true only when the stored value is 1; 0 or any other value gives
					// false.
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
