/*
 * The row Product objects are the caller's own list. A count-down changes them in place, so the
 * remaining count survives row recycling, but nothing here writes it back to the database. Each
 * getView rebinds the text and replaces the click listener so a recycled row acts on its current
 * product.
 */
package com.allevia.quran.hisn_muslim;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.werd.model.Product;

import java.util.List;

/**
 * Shows each dhikr of a category with the times left to say it. A tap counts one down, with a
 * short vibration when vibrate mode is on; at zero the dhikr is done and taps do nothing.
 */
public class HisnMuslemAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Product> mProductList;
    private final boolean mVibrate;

    public HisnMuslemAdapter(Context context, List<Product> productList, boolean vibrate) {
        mContext = context;
        mProductList = productList;
        mVibrate = vibrate;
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
        return mProductList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a missing convertView inflates R.layout.item_hisn_zikr.
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_hisn_zikr, parent, false);
        final Product product = mProductList.get(position);
        final TextView counter = v.findViewById(R.id.zikr_counter);
        ((TextView) v.findViewById(R.id.zikr_text)).setText(product.getName());
        counter.setText(String.valueOf(product.getCounter()));
        // The listener is replaced on every bind and captures this position's product and counter
        // view, so a recycled row never counts down an earlier item.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count stops at zero; a counter of 3 shows 2, 1 and 0 over three taps, and
                // later taps return here with no vibration.
                if (product.getCounter() < 1) {
                    return;
                }
                product.setCounter(product.getCounter() - 1);
                counter.setText(String.valueOf(product.getCounter()));
                // The pulse is 100 milliseconds and is skipped entirely when the adapter was built
                // with vibrate false.
                if (mVibrate) {
                    ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                }
            }
        });
        return v;
    }
}
