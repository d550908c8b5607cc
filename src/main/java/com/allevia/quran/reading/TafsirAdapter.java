/*
 * Lists tafsir passages in a RecyclerView, one TafsirHolder row per string, each prefixed with its
 * one-based position on its own line. notifyItems swaps the contents of the list the adapter was
 * built with, so callers replace the data without creating a new adapter.
 */
package com.allevia.quran.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;

import java.util.List;

public final class TafsirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    public final RecyclerView mRecyclerView;
    public final List<String> mRecyclerViewItems;

    public TafsirAdapter(List<String> recyclerViewItems, RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tafsir, parent, false);
        return new TafsirHolder(view);
    }

    /**
     * The stored list must be mutable, and list must not be that same list, or clear() would empty
     * it before addAll copies anything.
     */
    public void notifyItems(List<String> list) {
        mRecyclerViewItems.clear();
        mRecyclerViewItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        if (holder instanceof TafsirHolder) {
            TafsirHolder tafsirHolder = (TafsirHolder) holder;
            // For position 0 and the text "abc" the row shows "1", then "abc" on the next line.
            String tafsir = (position + 1) + "\n" + mRecyclerViewItems.get(position);
            tafsirHolder.itemView.setOnClickListener(this);

            // The TextView is looked up once per holder and then cached in tafsirAya.
            if (tafsirHolder.tafsirAya == null)
                tafsirHolder.tafsirAya = tafsirHolder.itemView.findViewById(R.id.tv_tafsir_aya);
            tafsirHolder.tafsirAya.setText(tafsir);
        }
    }

    @Override
    public void onClick(View v) {
        final int position = mRecyclerView.getChildAdapterPosition(v);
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
