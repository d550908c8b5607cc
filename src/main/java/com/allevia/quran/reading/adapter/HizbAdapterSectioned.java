/*
 * Shows Hizb_model items in a RecyclerView as either section headers or regular rows, chosen by
 * each item's section flag. getItemViewType maps the flag to a view type, onCreateViewHolder
 * inflates the row or header layout, and onBindViewHolder fills the holder from the item at that
 * position. Rows show the page number, the hizb name, the sura name with its aya number, and an
 * icon drawable built from the item, while headers show only the page and the name. Both kinds
 * report clicks to the optional mOnItemClickListener.
 */
package com.allevia.quran.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.JuzView_model;
import com.allevia.quran.view.QuranHeaderView;

import java.util.List;

public final class HizbAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * While null, clicks are ignored.
     */
    public OnItemClickListener mOnItemClickListener;
    /**
     * Positions index this list directly, so it must stay in step with the change notifications
     * the view has received.
     */
    public List<Hizb_model> items;
    /**
     * Needed both for the ayat label and to build each row's icon drawable.
     */
    public final Context ctx;

    public HizbAdapterSectioned(Context ctx, List<Hizb_model> items) {
        this.items = items;
        this.ctx = ctx;
    }

    /**
     * Dispatch is by holder class, relying on onCreateViewHolder to create an OriginalViewHolder
     * for every non-section item.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Hizb_model hizb_model = items.get(position);
        if (holder instanceof HizbAdapterSectioned.OriginalViewHolder) {
            HizbAdapterSectioned.OriginalViewHolder view = (HizbAdapterSectioned.OriginalViewHolder)holder;
            view.pageNumber.setText("" + hizb_model.page_number);

            view.title.setText("" + hizb_model.hizb_name);

            // Joins the sura name, the localized ayat label and the aya number with single spaces.
            view.metadata.setText(hizb_model.sura_name + " " +
                    this.ctx.getString(R.string.ayat) + " " + hizb_model.aya_number);
            // The icon is made visible here because index_sura_row is also inflated by the other
            // list adapters, which never touch it.
            view.image.setVisibility(View.VISIBLE);
            // A new drawable is created on every bind from the item's index and hizb_number, so a
            // recycled row does not keep its old icon.
            view.image.setImageDrawable(new JuzView_model(ctx, hizb_model.index, hizb_model.hizb_number));
            // The sura number slot of the shared row layout stays hidden in this list.
            view.sura_number.setVisibility(View.GONE);

            // Reads the list at click time using the position captured at bind, so the listener
            // gets whatever item then sits there.
            view.index_sura_row_linear_layout.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (HizbAdapterSectioned.this.mOnItemClickListener != null) {
                                HizbAdapterSectioned.this.mOnItemClickListener.onItemClick(
                                        HizbAdapterSectioned.this.items.get(position));
                            }
                        }
                    });
        } else {
            HizbAdapterSectioned.SectionViewHolder view = (HizbAdapterSectioned.SectionViewHolder)holder;

            view.pageNumber.setText("" + hizb_model.page_number);

            view.title.setText(hizb_model.hizb_name);

            // Header clicks reach the same listener with the header's item.
            view.index_header_row_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (HizbAdapterSectioned.this.mOnItemClickListener != null) {
                        HizbAdapterSectioned.this.mOnItemClickListener.onItemClick(
                                HizbAdapterSectioned.this.items.get(position));
                    }
                }
            });
        }

    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // View type 1 means a regular row, and every other value falls to the header layout.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_sura_row, parent, false);
            viewHolder = new HizbAdapterSectioned.OriginalViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_header_row, parent, false);
            viewHolder = new HizbAdapterSectioned.SectionViewHolder(v);
        }
        return viewHolder;
    }

    public int getItemCount() {
        return items.size();
    }

    // 1: regular row, 0: section header
    @Override
    public int getItemViewType(int position) {
        return !this.items.get(position).section ? 1 : 0;
    }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView pageNumber;
        public QuranHeaderView index_header_row_layout;

        public SectionViewHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.title);
            this.pageNumber = v.findViewById(R.id.pageNumber_header);
            this.index_header_row_layout = v.findViewById(R.id.index_header_row_layout);
        }
    }

    public final class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView title;
        public TextView metadata;
        public LinearLayout index_sura_row_linear_layout;
        public TextView sura_number;
        public ImageView image;

        public OriginalViewHolder(View v) {
            super(v);
            this.index_sura_row_linear_layout = v.findViewById(R.id.index_sura_row_linear_layout);
            this.pageNumber = v.findViewById(R.id.pageNumber);
            this.metadata = v.findViewById(R.id.metadata);
            this.title = v.findViewById(R.id.title);
            this.sura_number = v.findViewById(R.id.suraNumber);
            // rowIcon must exist in index_sura_row, since onBindViewHolder uses it without a null
            // check.
            this.image = v.findViewById(R.id.rowIcon);

        }
    }

    /**
     * Receives the clicked row or header.
     */
    public interface OnItemClickListener {
        void onItemClick(Hizb_model item);
    }
}
