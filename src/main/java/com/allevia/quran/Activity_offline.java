/*
 * Lists the suras of the offline reciter, grouped by the spinner's selection. It reads the saved
 * group titles and fills the spinner with them, and showGroup rebuilds the suras list and the row
 * text each time the selection changes. showGroup writes favoriteGroupTitle and suras, and the row
 * click reads them to build the player intent, so a tapped position always indexes the list last
 * shown. The multi-choice spinner is hidden for group 0 and opens only through its touch listener.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;
import com.google.gson.Gson;
import com.solravia.data.google.OfflinePlayerActivity;

import java.util.ArrayList;

/**
 * The offline reciter's list of suras. The spinner shows "all" (the 114 suras) or one of the
 * favourite groups saved under "favoriteGroups"; a new group is added with
 * AddFavoriteGroupFragment and its suras are chosen with MultiSpinner. A tap on a sura opens
 * OfflinePlayerActivity, which plays on through the group shown.
 */
public class Activity_offline extends AppCompatActivity {
    /** Title of the group shown; MultiSpinner saves its suras under "favoriteGroups" + title. */
    public static String favoriteGroupTitle;
    /**
     * Static, so it holds the spinner of the most recently created instance of this activity.
     */
    public static Spinner spinner;
    public MultiSpinner multiSpinner;
    public ListView list;
    public SharedPreferences preferences;
    public String[] groups;
    /** Sura numbers (1..114) of the rows shown. */
    public final ArrayList<Integer> suras = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The titles are stored as a JSON string array. A missing key makes Gson return null, and
        // the check below replaces that with one entry, the first item of R.array.all, so groups
        // is never empty.
        groups = new Gson().fromJson(preferences.getString("favoriteGroups", null), String[].class);
        if (groups == null) {
            groups = new String[]{getResources().getStringArray(R.array.all)[0]};
        }
        spinner = findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, groups));
        multiSpinner = findViewById(R.id.multiSpinner);
        multiSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.choose_suras)}));
        // The listener returns true for every event, so the spinner's own touch handling never
        // runs. Only the finger lift reaches performClick, which is given this activity.
        multiSpinner.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                multiSpinner.performClick(Activity_offline.this);
            }
            return true;
        });
        findViewById(R.id.add_group).setOnClickListener(
                v -> new AddFavoriteGroupFragment().show(getFragmentManager(), "AddFavoriteGroupFragment"));
        list = findViewById(R.id.offline_list);
        // position indexes suras, which showGroup filled in the same order as the names in the
        // adapter.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(Activity_offline.this, OfflinePlayerActivity.class);
            intent.putExtra("STREAM1", suras.get(position));
            intent.putExtra("newGroupID", spinner.getSelectedItemPosition());
            intent.putExtra("SelectedItem", favoriteGroupTitle);
            // Every tap passes 0 for saved_media_position, whatever was playing before.
            intent.putExtra("saved_media_position", 0);
            startActivity(intent);
        });
        // AddFavoriteGroupFragment and MultiSpinner reopen this screen on the group they changed.
        int group = getIntent().getIntExtra("newGroupID", 0);
        // An index past the end falls back to group 0. For example, an extra of 5 with only three
        // saved groups selects group 0.
        spinner.setSelection(group < groups.length ? group : 0);
        showGroup(spinner.getSelectedItemPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showGroup(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Group 0 lists all the suras; another group lists its saved (0-based) suras in their order. */
    public final void showGroup(int position) {
        // Index 0 is always treated as the full list, whatever its title says.
        favoriteGroupTitle = groups[position];
        suras.clear();
        if (position == 0) {
            for (int i = 1; i <= 114; i++) {
                suras.add(i);
            }
        } else {
            // Saved entries are 0-based indexes, so "0" becomes sura 1 and "113" becomes sura 114.
            // A missing key leaves the list empty, and a non-numeric entry throws
            // NumberFormatException.
            String[] chosen = new Gson().fromJson(preferences.getString("favoriteGroups" + favoriteGroupTitle, null), String[].class);
            if (chosen != null) {
                for (String sura : chosen) {
                    suras.add(Integer.parseInt(sura) + 1);
                }
            }
        }
        multiSpinner.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String[] names = new String[suras.size()];
        for (int i = 0; i < names.length; i++) {
            // Names are looked up by resource name, so sura 2 reads string/Sur2 and string/SurAr2.
            // A missing name gives identifier 0, and getString then throws.
            names[i] = suras.get(i) + ". "
                    + getString(getResources().getIdentifier("string/Sur" + suras.get(i), null, getPackageName())) + " "
                    + getString(getResources().getIdentifier("string/SurAr" + suras.get(i), null, getPackageName()));
        }
        // A new adapter replaces the old one on every call, so list positions line up with the
        // suras just built.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
