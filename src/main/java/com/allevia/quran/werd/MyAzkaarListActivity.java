/*
 * Shows the user's own azkar list, reading rows from one of two SQLite databases, My_Azkar or
 * My_Azkar_temp, chosen by comparing a date kept in the "PREFERENCE" preferences with the
 * activity's creation date. loadListDetails drives every refresh: it picks the database, rewrites
 * the stored date, rebuilds the adapter and toggles the empty-list label. New entries come from
 * MyDialogFragment through onFinishUserDialog, which writes to both databases. onCreate applies
 * the chosen locale before inflating the layout and shows a privacy notice once.
 */
package com.allevia.quran.werd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.FadeInListEffect;
import com.allevia.quran.MainActivity;
import com.allevia.quran.Tools;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.werd.model.Product;
import com.twotoasters.jazzylistview.JazzyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAzkaarListActivity extends Activity implements MyDialogFragment.UserNameListener{

    public JazzyListView lvProduct;
    public MyAzkaarAdapter adapter;

    /**
     * Set from the launching intent; when true, leaving by back opens MainActivity.
     */
    public boolean need_to_start_main_activity = false;
    /**
     * Names and counters from the last loaded database, in row order; filled by loadListDetails.
     */
    public ArrayList<String> title;
    public ArrayList<String> procedure;
    public TextView NoData;
    /**
     * Both fields are fixed when the activity is created, so "today" means that day even if the
     * activity stays open past midnight.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public Date date = new Date();
    public SharedPreferences preference_shared;
    public SharedPreferences.Editor edit;

    /**
     * Clears the whole "PREFERENCE" file before writing, so only the Date key is left after each
     * call.
     */
    public final void Save_Date() {
        preference_shared = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        edit = preference_shared.edit();
        edit.clear();
        edit.putString("Date", dateFormat.format(date));
        edit.apply();
    }
    public final void loadListDetails() {
        // Fill listview with data from cursor

        // if saved date = today's date
        preference_shared = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // A stored date equal to today reads My_Azkar_temp; an empty or older date reads My_Azkar.
        // Either way today's date is saved first, so the next call on the same day takes the temp
        // branch.
        if ((!preference_shared.getString("Date", "").isEmpty()) && preference_shared.getString("Date", "").equals(dateFormat.format(date))) {
            Save_Date();
            SQLiteDatabaseHandler dh = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar_temp");

            // Products, names and counters come from three separate full-table reads of the same
            // database.
            List<Product> products = dh.getAllDetails();
            adapter = new MyAzkaarAdapter(this, products);
            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new FadeInListEffect());
            title = (ArrayList<String>) dh.getNames();
            procedure = (ArrayList<String>) dh.getCounters();
            ArrayList<Product> scList = (ArrayList<Product>) dh.getAllDetails();
            if (scList.size() < 1) {
                NoData.setVisibility(View.VISIBLE);
            } else {
                NoData.setVisibility(View.GONE);
            }
        }
        else{
            Save_Date();
            SQLiteDatabaseHandler dh = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar");

            List<Product> products = dh.getAllDetails();
            adapter = new MyAzkaarAdapter(this, products);
            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new FadeInListEffect());
            title = (ArrayList<String>) dh.getNames();
            procedure = (ArrayList<String>) dh.getCounters();
            ArrayList<Product> scList = (ArrayList<Product>) dh.getAllDetails();
            if (scList.size() < 1) {
                NoData.setVisibility(View.VISIBLE);
            } else {
                NoData.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // super finishes this activity first; with the flag set, MainActivity is then started so
        // the user lands there.
        super.onBackPressed();
        if(need_to_start_main_activity) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Relies on onCreate having built the adapter. Because onStart runs right after onCreate,
        // this reload finds the date onCreate just saved and so shows My_Azkar_temp.
        adapter.notifyDataSetChanged();
        loadListDetails();
    }

    @Override
    public final void onFinishUserDialog(String usertitle, String userprocedure) {
        SQLiteDatabaseHandler dh = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar");
        SQLiteDatabaseHandler dh_temp = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar_temp");
        dh.insertDetails(usertitle, userprocedure);
        dh_temp.insertDetails(usertitle, userprocedure);
        loadListDetails();
    }

    /**
     * Opens the add dialog with the CustomDialog style; its result arrives in onFinishUserDialog
     * because this activity implements the listener.
     */
    public void onClick1(View view) {
        // Fragment manager (to insert my azkar)
        FragmentManager fm = getFragmentManager();
        DialogFragment editNameDialogFragment = new MyDialogFragment();
        editNameDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        Locale myLocale;

        String currentLang;
        // The Arabic preference forces the ar locale; otherwise the device's system locale is
        // used.
        if (PreferenceUtil.getArabicPref(this)) {
            currentLang = "ar";
        } else {
            currentLang = null;
        }

        // check
        if ("ar".equals(currentLang)) {
            myLocale = new Locale("ar");
        } else {
            myLocale = Resources.getSystem().getConfiguration().locale;
        }

        //set to autoselected locale
        updateLocale(this, myLocale);
        // The application context holds its own Resources, so it is updated too unless it is the
        // same object.
        if (this != getApplicationContext())
            updateLocale(this.getApplicationContext(), myLocale);

        // The locale is set before super.onCreate and setContentView so the inflated layout and
        // strings use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myazkaar_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getInt("code");
            need_to_start_main_activity = extras.getBoolean("need_to_start_main_activity", false);
        }

        // toolbar
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        String my_azkar = getString(R.string.my_azkar);
        toolbar_title.setText(my_azkar);

        // if back arrow is pressed
        ImageView back = findViewById(R.id.daily_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // azkar privacy message (get from sharedpreferences)
        preference_shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The notice flag lives in default preferences, apart from the "PREFERENCE" file that
        // Save_Date clears, so it survives the daily date saves.
        boolean runbefore = preference_shared.getBoolean("my_azkar_dialog", false);
        // Shown only on the first visit; the flag is stored right after show, so dismissing
        // without pressing OK still counts as seen.
        if (runbefore == false) {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_azkar));
            String msg = getString(R.string.private_azkar_msg);

            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();

            SharedPreferences.Editor editor = preference_shared.edit();
            editor.putBoolean("my_azkar_dialog", true);
            editor.commit();
        }

        // binding view with variables
        Tools.setSystemBarColor(this);
        // Views must be bound before loadListDetails, which uses lvProduct and NoData.
        NoData = findViewById(R.id.noData);
        lvProduct = findViewById(R.id.listview_product);

        // Creating database handler to manage database calls
        SQLiteDatabaseHandler dh = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar");
        SQLiteDatabaseHandler dh_temp = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar_temp");

        // Load list with data from database
        loadListDetails();
        if (adapter.getCount() < 1) {
            NoData.setVisibility(View.VISIBLE);
        } else {
            NoData.setVisibility(View.GONE);
        }


    }

    // for changing language
    public final void updateLocale(Context ctx, Locale locale) {
        // Sets both the legacy locale field and setLocale, then pushes the changed Configuration
        // into the Resources so later lookups use it.
        Resources res = ctx.getResources();
        Configuration cfg = res.getConfiguration();
        cfg.locale = locale;
        cfg.setLocale(locale);
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

}
