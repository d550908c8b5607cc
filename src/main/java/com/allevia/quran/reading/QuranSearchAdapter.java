/*
 * Displays QuranSearch results in a RecyclerView, one row per result showing the aya text, its
 * number and the sura name. The adapter inflates item_quran_search rows into QuranSearchHolder
 * instances, fills them in onBindViewHolder and registers itself as each row's click listener. On
 * a click it maps the row view back to its adapter position through the stored RecyclerView and
 * passes that position on when onItemClickListener is set.
 */
package com.allevia.quran.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;

import java.util.List;

public final class QuranSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {

    /**
     * Left null until a caller assigns it; while it is null, row clicks are ignored.
     */
    public OnItemClickListener onItemClickListener;

    /**
     * Needed only by onClick to turn a clicked row view back into its adapter position.
     */
    public final RecyclerView mRecyclerView;
    public final List<QuranSearch> mRecyclerViewItems;

    public QuranSearchAdapter(List<QuranSearch> recyclerViewItems, RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_quran_search, parent, false);
        return new QuranSearchHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        if (holder instanceof QuranSearchHolder) {
            QuranSearchHolder quranSearchHolder = (QuranSearchHolder) holder;
            QuranSearch current = mRecyclerViewItems.get(position);
            quranSearchHolder.itemView.setOnClickListener(this);

            // Each TextView is looked up once per holder and cached in its field, so a rebound
            // holder skips findViewById.
            if (quranSearchHolder.tvAyaText == null)
                quranSearchHolder.tvAyaText =
                    quranSearchHolder.itemView.findViewById(R.id.tv_qs_aya_text);
            quranSearchHolder.tvAyaText.setText(current.aya);

            if (quranSearchHolder.tvAyaNum == null)
                quranSearchHolder.tvAyaNum =
                    quranSearchHolder.itemView.findViewById(R.id.tv_qs_aya_num);
            // The number goes through String.valueOf because setText(int) would treat it as a
            // string resource id rather than text to show.
            quranSearchHolder.tvAyaNum.setText(String.valueOf(current.ayaNum));

            if (quranSearchHolder.tvSuraName == null)
                quranSearchHolder.tvSuraName =
                    quranSearchHolder.itemView.findViewById(R.id.tv_qs_sura_name);
            quranSearchHolder.tvSuraName.setText(current.sura);
        }
    }

    @Override
    public void onClick(View v) {
        final int position = mRecyclerView.getChildAdapterPosition(v);

        if (onItemClickListener != null) {
            ((QuranSearchActivity) onItemClickListener).onItemClick(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems == null ? 0 : mRecyclerViewItems.size();
    }
}
