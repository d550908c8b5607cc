/*
 * Shows a list of reciter entries as rows with two names, a round image and a favourite button
 * whose icon reflects each entry's fav value. Taps go to a caller-assigned OnItemClickListener: a
 * row tap sends code 0 and a favourite tap sends code 1. The constructor makes items and
 * listrecitesLocal the same list. Binding reads listrecitesLocal, while the item count and click
 * lookups use items.
 */
package com.allevia.quran.lestining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.AuthorClass;
import com.allevia.quran.Tools;

import java.io.IOException;
import java.util.ArrayList;

public final class AdapterListReciters extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    public final Context ctx;
    /**
     * Stays null until a caller assigns it, and taps are ignored until then.
     */
    public OnItemClickListener mOnItemClickListener;
    public ArrayList<AuthorClass> items = new ArrayList<>();

    public ArrayList<AuthorClass> listrecitesLocal = new ArrayList<AuthorClass>();

    public interface OnItemClickListener {
        /**
         * The last argument is an action code: 0 for a row tap and 1 for a favourite-button tap.
         */
        void onItemClick(View view, AuthorClass obj, int pos) throws IOException;
    }

    /**
     * Both list fields refer to the list passed in, so outside changes to it show up through both.
     */
    public AdapterListReciters(Context context, ArrayList<AuthorClass> items) {
        this.items = items;
        ctx = context;
        listrecitesLocal = items;
    }

    /**
     * Finds the row's views once per inflated layout, so rebinding a recycled row skips the
     * lookups.
     */
    public final class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView name_english;
        public Button fav;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            fav = v.findViewById(R.id.fav);
            image = v.findViewById(R.id.quran_recites);
            name = v.findViewById(R.id.txtRecitesName);
            name_english = v.findViewById(R.id.txtRecitesName_english);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int bindPosition) {

        // The holder's adapter position is used and bindPosition is ignored. The click listeners
        // capture this value, so a row moved without being rebound reports the item at its old
        // index.
        final int position = holder.getAdapterPosition();
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            AuthorClass p = listrecitesLocal.get(position);

            String iconPath = p.iconPath;

            // fav is compared as a string: exactly "0" shows fav2, and any other value, such as
            // "1", shows fav3.
            if(p.fav.equals("0")) {
                view.fav.setBackgroundResource(R.drawable.fav2);
            }
            else {
                view.fav.setBackgroundResource(R.drawable.fav3);
            }

            view.name.setText(p.RealName);
            view.name_english.setText(p.EnglishName);
            // The entry's iconPath is passed along with its image URL.
            Tools.displayImageRound(ctx, view.image, p.ImgUrl, iconPath);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            // The entry is read from items at the captured position, which is the
                            // same list as listrecitesLocal unless one field is reassigned.
                            mOnItemClickListener.onItemClick(v, items.get(position), 0);
                        } catch (IOException e) {
                            // An IOException from the listener is only printed, so the tap has no
                            // other effect.
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The adapter does not change fav or the icon here. The listener must update the entry
            // and have the row rebound for the icon to switch.
            view.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        try {
                            mOnItemClickListener.onItemClick(v, items.get(position), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView attaches the row itself, while the
            // parent still provides the layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_chat, parent,
                    false);
            RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;

    }

    /**
     * The count comes from items, so listrecitesLocal needs at least as many entries for binding
     * to succeed.
     */
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });
    }

}
