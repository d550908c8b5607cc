package com.allevia.quran.hisnul_muslim_english.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.allevia.quran.hisnul_muslim_english.database.ExternalDbOpenHelper;

/**
 * An abstract {@link Loader} that uses an {@link ExternalDbOpenHelper}
 */
public abstract class AbstractQueryLoader<T> extends AsyncTaskLoader<T> {

	public final ExternalDbOpenHelper mDbHelper;

	public T mData;

	public AbstractQueryLoader(Context context) {
		super(context);
		// Every loader shares one helper, built on first use from the application context so it
		// does not hold a screen's context.
		if (ExternalDbOpenHelper.sInstance == null)
			ExternalDbOpenHelper.sInstance = new ExternalDbOpenHelper(context.getApplicationContext(), "hisnul.sqlite3");
		mDbHelper = ExternalDbOpenHelper.sInstance;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public final void deliverResult(T data) {
		if (isReset()) {
			// An async query came in while the loader is reset
			return;
		}

		// Kept even while stopped; only a started loader passes the result on.
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
}
