/*
 * Shows a list of Surat_model items in a RecyclerView, each item drawn as either a section header
 * or a regular row according to its section flag. getItemViewType turns that flag into a view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * that holder from the item at the same position. Rows show the page number, the name and a juz
 * number computed from the page, while headers show only the page and the name. Clicks on either
 * kind go to the single mOnItemClickListener, which may be left null.
 */
package com.allevia.quran.reading.adapter;

import android.content.Context;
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

public final class FavAdapterSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; while it is null, clicks on rows and headers are ignored.
     */
    public OnItemClickListener mOnItemClickListener;
    /**
     * Backing list whose size is the item count and whose positions are read directly, so it must
     * be non-null and match what the view was last told about.
     */
    public List<Surat_model> items;
    /**
     * Used only to read the juz label string.
     */
    public final Context ctx;

    public FavAdapterSectioned(Context ctx, List<Surat_model> items) {
        this.items = items;
        this.ctx = ctx;
    }

    /**
     * Picks the branch by holder class rather than by view type, so it relies on
     * onCreateViewHolder having built an OriginalViewHolder for every non-section item.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Surat_model sura = items.get(position);
        if (holder instanceof FavAdapterSectioned.OriginalViewHolder) {
            FavAdapterSectioned.OriginalViewHolder view = (FavAdapterSectioned.OriginalViewHolder)holder;
            view.pageNumber.setText("" + sura.page_number);
            view.title.setText("" + sura.surah_name);
            // Groups pages by twenties: page 22 gives 20/20+1 = 2, page 21 gives 19/20 = 0 so juz
            // 1, and page 1 gives -1/20, which Java truncates to 0, also juz 1.
            int juz_number = (sura.page_number - 2) / 20 + 1;
            view.metadata.setText(this.ctx.getString(R.string.quran_juz2) + " " + juz_number);
            // The shared row layout has a sura number slot that this list keeps hidden.
            view.sura_number.setVisibility(View.GONE);

            // The listener reads the list at click time using the position captured at this bind,
            // so it passes on whatever item then sits there.
            view.index_sura_row_linear_layout.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            if (FavAdapterSectioned.this.mOnItemClickListener != null) {
                                FavAdapterSectioned.this.mOnItemClickListener.onItemClick(
                                        FavAdapterSectioned.this.items.get(position));
                            }
                        }
                    });
        } else {
            FavAdapterSectioned.SectionViewHolder view = (FavAdapterSectioned.SectionViewHolder)holder;
            view.pageNumber.setText("" + sura.page_number);
            view.title.setText(sura.surah_name);

            view.index_header_row_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FavAdapterSectioned.this.mOnItemClickListener != null) {
                        FavAdapterSectioned.this.mOnItemClickListener.onItemClick(
                                FavAdapterSectioned.this.items.get(position));
                    }
                }
            });
        }

    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // Any type other than 1 builds a header, matching the 0 returned for section items.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_sura_row, parent, false);
            viewHolder = new FavAdapterSectioned.OriginalViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_header_row, parent, false);
            viewHolder = new FavAdapterSectioned.SectionViewHolder(v);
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

        public OriginalViewHolder(View v) {
            super(v);
            this.index_sura_row_linear_layout = v.findViewById(R.id.index_sura_row_linear_layout);
            this.pageNumber = v.findViewById(R.id.pageNumber);
            this.metadata = v.findViewById(R.id.metadata);
            this.title = v.findViewById(R.id.title);
            this.sura_number = v.findViewById(R.id.suraNumber);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Surat_model item);
    }
}
