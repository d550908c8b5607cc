/*
 * Wraps another PagerAdapter and forwards update, count, view-matching, state saving and observer
 * registration calls to it unchanged. Each forwarding method is final, so a subclass can add or
 * override only the PagerAdapter methods not forwarded here.
 */
package com.allevia.quran.reading.rtlpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

// Delegates the common PagerAdapter calls to the wrapped adapter
public class PagerAdapterWrapper extends PagerAdapter{

    /**
     * Set once in the constructor, so every forwarded call reaches the same adapter.
     */
    public final PagerAdapter adapter;

    public PagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter=adapter;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public final int getCount() {
        return adapter.getCount();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public final void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public final Parcelable saveState() {
        return adapter.saveState();
    }

    /**
     * Observers attach to the wrapped adapter, so its notifyDataSetChanged calls reach them
     * directly, not through this wrapper.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }


}
