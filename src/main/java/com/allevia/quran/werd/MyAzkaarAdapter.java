/*
 * Binds a list of Product items to item_my_zikr rows, one per position. getView fills a row's text
 * and counter and attaches new listeners on every call, so a recycled row always acts on the
 * product now at that position. A tap changes the Product object in memory only. The delete button
 * passes the product's title to two SQLiteDatabaseHandler instances, removes the item from the
 * same list the activity passed in, and shows or hides the activity's NoData view.
 */
package com.allevia.quran.werd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.werd.model.Product;

import java.util.List;

/**
 * Shows each of the user's own adhkar with the times left to say it; a tap counts one down. The
 * delete button removes the dhikr by its title from both databases that the list reads.
 */
public class MyAzkaarAdapter extends BaseAdapter {

    private final MyAzkaarListActivity mActivity;
    /**
     * Kept by reference rather than copied, so a delete here also removes the item from the
     * caller's list.
     */
    private final List<Product> mProductList;

    public MyAzkaarAdapter(MyAzkaarListActivity activity, List<Product> productList) {
        mActivity = activity;
        mProductList = productList;
    }

    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids shift down by one for every row after a deleted
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its old listeners are replaced below.
        View v = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.item_my_zikr, parent, false);
        final Product product = mProductList.get(position);
        final TextView counter = v.findViewById(R.id.zikr_counter);
        ((TextView) v.findViewById(R.id.zikr_text)).setText(product.getName());
        counter.setText(String.valueOf(product.getCounter()));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at zero: with a counter of 1, one tap shows 0 and later taps change
                // nothing.
                if (product.getCounter() > 0) {
                    product.setCounter(product.getCounter() - 1);
                    counter.setText(String.valueOf(product.getCounter()));
                }
            }
        });
        v.findViewById(R.id.zikr_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is the only key passed to the handlers; the product's id is never used
                // in the delete.
                new SQLiteDatabaseHandler(mActivity.getApplicationContext(), "My_Azkar").deleteRowByTitle(product.getName());
                new SQLiteDatabaseHandler(mActivity.getApplicationContext(), "My_Azkar_temp").deleteRowByTitle(product.getName());
                mProductList.remove(product);
                notifyDataSetChanged();
                // The placeholder appears once the last item is removed and hides again while any
                // item remains.
                mActivity.NoData.setVisibility(mProductList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        return v;
    }
}
