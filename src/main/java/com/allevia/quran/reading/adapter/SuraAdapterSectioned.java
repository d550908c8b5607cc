/*
 * Lists Surat_model items in a RecyclerView, each shown as a section header or a regular sura row
 * according to its section flag. getItemViewType turns the flag into a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it from
 * the item at the same position. Rows show the page number, the sura index, the name and the
 * makki_madani text, while headers show only the page and the name. Clicks on either kind go to
 * the optional mOnItemClickListener.
 */
package com.allevia.quran.reading.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.model.Surat_model;
import com.allevia.quran.view.QuranHeaderView;

import java.util.List;

public final class SuraAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * While null, clicks are ignored.
     */
    public OnItemClickListener mOnItemClickListener;
    /**
     * Positions index this list directly, so its size and order must match what the view was last
     * notified of.
     */
    public List<Surat_model> items;

    /**
     * Takes a raw List, so element types are not checked here, and any element that is not a
     * Surat_model fails only when its position is typed or bound.
     */
    public SuraAdapterSectioned(List items) {
        this.items = items;
    }

    /**
     * Dispatches on holder class, so an OriginalViewHolder must have been created for every
     * non-section item.
     */
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Surat_model sura = items.get(position);
        if (holder instanceof SuraAdapterSectioned.OriginalViewHolder) {
            SuraAdapterSectioned.OriginalViewHolder view = (SuraAdapterSectioned.OriginalViewHolder)holder;

            view.pageNumber.setText("" + sura.page_number);
            // Unlike the favourites and hizb lists, this one fills the sura number slot, using the
            // item's index.
            view.sura_number.setText("" + sura.index);
            view.title.setText("" + sura.surah_name);
            // String concatenation turns a null makki_madani into the text "null" rather than
            // throwing.
            view.metadata.setText("" + sura.makki_madani);

            // The item is read from the list at click time using the position captured at this
            // bind.
            view.index_sura_row_linear_layout.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (SuraAdapterSectioned.this.mOnItemClickListener != null) {
                                SuraAdapterSectioned.this.mOnItemClickListener
                                        .onItemClick(SuraAdapterSectioned.this.items.get(position));
                            }
                        }
                    });
        } else {
            SuraAdapterSectioned.SectionViewHolder view = (SuraAdapterSectioned.SectionViewHolder)holder;

            view.pageNumber.setText("" + sura.page_number);
            view.title.setText(sura.surah_name);

            view.index_header_row_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SuraAdapterSectioned.this.mOnItemClickListener != null) {
                        SuraAdapterSectioned.this.mOnItemClickListener
                                .onItemClick(SuraAdapterSectioned.this.items.get(position));
                    }
                }
            });
        }

    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // Type 1 inflates the row layout, and any other value gets the header.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_sura_row,
                    parent, false);
            viewHolder = new SuraAdapterSectioned.OriginalViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_header_row, parent, false);
            viewHolder = new SuraAdapterSectioned.SectionViewHolder(v);
        }
        return viewHolder;
    }

    public int getItemCount() {
        return items.size();
    }

    // 1: regular row, 0: section header
    @Override
    public int getItemViewType(int position) {
        return items.get(position).section ? 0 : 1;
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

        public OriginalViewHolder(View v) {
            super(v);
            this.index_sura_row_linear_layout = v.findViewById(R.id.index_sura_row_linear_layout);
            this.pageNumber = v.findViewById(R.id.pageNumber);
            this.metadata = v.findViewById(R.id.metadata);
            this.title = v.findViewById(R.id.title);
            this.sura_number = v.findViewById(R.id.suraNumber);

        }
    }

    /**
     * Receives the clicked row or header.
     */
    public interface OnItemClickListener {
        void onItemClick(Surat_model item);
    }
}
