/*
 * onCreate asks getList once and seeds fItems with a copy of it. onPostCreate then attaches a text
 * watcher to et_search, so a subclass must set a layout containing that id during its onCreate.
 * Each text change runs search, which scans fullList and passes the matches to the subclass
 * through notifyItems.
 */
package com.allevia.quran.reading;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists the items of getList() and filters them as the user types in the layout's
 * et_search field. fItems is the shown list; the full list is kept apart, because notifyItems
 * clears the shown list before it copies the matches in.
 */
public abstract class BaseSearchActivity<T extends BaseSearch> extends AppCompatActivity {

    public List<T> fullList;
    public List<T> fItems;

    public abstract List<T> getList();

    public abstract void notifyItems(List<T> temp);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getList is called only here. Later changes to its source are not seen unless fullList is
        // replaced.
        fullList = getList();
        fItems = new ArrayList<>(fullList);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate, when the content view exists. A layout without
        // et_search makes this null, and the next line then throws.
        EditText etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every change, deletions included. Clearing the field passes
                // "" to isSame.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the items whose isSame(query) is true.
     */
    public void search(String query) {
        // Every search builds a fresh list, so notifyItems gets the matches in fullList order.
        // When nothing matches, it gets an empty list.
        List<T> temp = new ArrayList<>();
        for (T item : fullList) {
            if (item.isSame(query)) {
                temp.add(item);
            }
        }
        notifyItems(temp);
    }
}
