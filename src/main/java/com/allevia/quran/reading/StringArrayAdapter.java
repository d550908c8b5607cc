/*
 * Backs a spinner with a list of strings, drawing each entry with the platform
 * simple_spinner_dropdown_item layout and replacing the contents in place through notifyItems.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class StringArrayAdapter extends ArrayAdapter<String> {

    public final Context mContext;
    public final List<String> stringList;

    public StringArrayAdapter(Context context, List<String> list) {
        // The same list is handed to ArrayAdapter and kept in stringList, so notifyItems changes
        // what both getView and the base class count and draw.
        super(context, android.R.layout.simple_spinner_dropdown_item, list);
        this.mContext = context;
        this.stringList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        String string = stringList.get(position);
        TextView tvText = view.findViewById(android.R.id.text1);
        tvText.setText(string);

        return view;
    }

    public void notifyItems(List<String> list) {
        // stringList must be mutable, and list must not be stringList itself, or clear() would
        // empty it before addAll copies anything.
        stringList.clear();
        stringList.addAll(list);
        notifyDataSetChanged();
    }

}
