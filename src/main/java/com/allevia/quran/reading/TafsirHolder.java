/*
 * Holds one tafsir row; tafsirAya starts null and TafsirAdapter fills and caches it on first bind.
 */
package com.allevia.quran.reading;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TafsirHolder extends RecyclerView.ViewHolder {

    public TextView tafsirAya;

    public TafsirHolder(View view) {
        super(view);
    }

}
