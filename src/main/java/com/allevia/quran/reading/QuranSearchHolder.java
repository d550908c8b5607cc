/*
 * Holds one search-result row; its three TextView fields start null and QuranSearchAdapter fills
 * and caches them on first bind.
 */
package com.allevia.quran.reading;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class QuranSearchHolder extends RecyclerView.ViewHolder {

    public TextView tvAyaNum;
    public TextView tvAyaText;
    public TextView tvSuraName;

    public QuranSearchHolder(View view) {
        super(view);
    }

}
