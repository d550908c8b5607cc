package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;
import android.database.Cursor;

import com.allevia.quran.hisnul_muslim_english.model.Dua;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AbstractQueryLoader} that returns all dua groups ordered by id
 * as {@link Dua} id and title entries, or null if there are none
 */
public final class DuaGroupLoader extends AbstractQueryLoader<List<Dua>> {

	public DuaGroupLoader(Context context) {
		super(context);
	}

	/* Runs on a worker thread */
	@Override
	public List<Dua> loadInBackground() {
		Cursor cursor = null;
		final int idCol = 0;
		final int enTitleCol = 1;
		try {
			// Every group, sorted by _id ascending.
			cursor = mDbHelper.database.query("dua_group",
					new String[] {"_id", "en_title"},
					null,
					null,
					null,
					null,
					"_id");
			// Stays null when the table is empty, so callers must check for null rather than an
			// empty list.
			List<Dua> titles = null;
			if (cursor != null && cursor.moveToFirst()) {
				titles = new ArrayList<Dua>();
				do {
					// Read with getInt here, while the detail loaders parse _id from text.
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
