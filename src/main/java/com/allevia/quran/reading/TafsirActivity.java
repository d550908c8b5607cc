/*
 * Shows the tafsir of one sura as a scrolling list, with spinners choosing the tafsir book, the
 * sura and an aya to jump to. onCreate applies the Arabic or system locale, reads the starting
 * sura and page from the intent and loads sura names, aya counts and tafsir text from DBManager.
 * Changing book or sura reloads the list into tafsirAdapter, changing sura also rebuilds the aya
 * spinner, and choosing an aya scrolls to that row.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.reading.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TafsirActivity extends AppCompatActivity {

    public List<String> suraTafsirList;

    public Spinner sprTafsierBook;
    public Spinner sprTafsierSura;
    public Spinner sprTafsierAya;
    /**
     * Rebuilt by initSpinnerAyatNum; the aya adapter keeps the list it was created with and only
     * receives copies of the new contents.
     */
    public List<String> sprAyaList = new ArrayList<>();
    public List<Integer> suraAyatNumList;
    public StringArrayAdapter sprAyaAdapter;

    public RecyclerView recyclerView;

    public TafsirAdapter tafsirAdapter;

    public int selectedTafsir;
    /**
     * One-based sura number; the sura listener sets it to position + 1, so spinner position 0 is
     * sura 1.
     */
    public int suraNum = 1;
    public int pageForTafseer = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set the locale for the activity
        Locale locale = PreferenceUtil.getArabicPref(this)
                ? new Locale("ar") : Resources.getSystem().getConfiguration().locale;
        // Applied before super.onCreate and setContentView so the layout is inflated with the
        // chosen locale and its layout direction.
        updateLocale(this, locale);

        // update the locale for the application context if it's different from the activity context
        Context context = getApplicationContext();
        if (this != context) {
            updateLocale(context, locale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsier);

        suraNum = getIntent().getIntExtra("suraForTafseer", 1);
        pageForTafseer = getIntent().getIntExtra("pageForTafseer", 1);

        sprTafsierBook = findViewById(R.id.spr_tafsier_book);
        sprTafsierSura = findViewById(R.id.spr_tafsier_sura);
        sprTafsierAya = findViewById(R.id.spr_tafsier_aya);
        suraAyatNumList = DBManager.getInstance(this).getSuraAyatNums();

        sprTafsierSura.setAdapter(new StringArrayAdapter(this,
                DBManager.getInstance(this).getSuraList()));
        sprAyaAdapter = new StringArrayAdapter(this, sprAyaList);
        sprTafsierAya.setAdapter(sprAyaAdapter);
        initSpinnerAyatNum();

        // These listeners use tafsirAdapter, which is only assigned further down; this works
        // because spinner selection callbacks are delivered during layout, after onCreate has
        // returned.
        sprTafsierBook.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {
                selectedTafsir = position;
                suraTafsirList = DBManager.getInstance(TafsirActivity.this)
                        .getTafsirList(suraNum, selectedTafsir);
                tafsirAdapter.notifyItems(suraTafsirList);
            }
        });

        sprTafsierSura.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {
                suraNum = position + 1;
                suraTafsirList = DBManager.getInstance(TafsirActivity.this)
                        .getTafsirList(suraNum, selectedTafsir);
                tafsirAdapter.notifyItems(suraTafsirList);
                initSpinnerAyatNum();
            }
        });

        sprTafsierAya.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(final int position) {
                // Row i of the tafsir list is labelled i + 1, the same label the aya spinner shows
                // at position i, so the spinner position is the scroll target.
                recyclerView.scrollToPosition(position);
            }
        });

        recyclerView = findViewById(R.id.rec_tafsir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        suraTafsirList = DBManager.getInstance(this).getTafsirList(suraNum, selectedTafsir);
        tafsirAdapter = new TafsirAdapter(suraTafsirList, recyclerView);
        recyclerView.setAdapter(tafsirAdapter);

        try {
            // due to the delay between setting the Adapter and actually creating the list
            // we need to handle initialization after a delay
            sprTafsierSura.post(new Runnable() {
                @Override
                public void run() {
                    sprTafsierSura.setSelection(suraNum);
                    // The page's entry in QuranData is reduced by one before it is used as the aya
                    // spinner position.
                    final int ayanumber = QuranData.getAyahForPageArray[pageForTafseer] - 1;
                    // Posted from inside the first runnable so the aya selection is queued after
                    // the sura selection.
                    sprTafsierAya.post(new Runnable() {
                        @Override
                        public void run() {
                            sprTafsierAya.setSelection(ayanumber);
                        }
                    });
                }
            });
        } catch (Exception ignore) {

        }
    }

    /**
     * Fills the aya spinner with labels "1" to n, where n is the aya count stored for the current
     * sura; a count of 7 gives "1" through "7". suraNum 0 is treated like sura 1, and
     * sprAyaAdapter must already exist because the new list is pushed into it.
     */
    public final void initSpinnerAyatNum() {
        sprAyaList = new ArrayList<>();
        if (suraNum == 0) {
            for (int i = 0; i < suraAyatNumList.get(0); i++) {
                sprAyaList.add(String.valueOf(i + 1));
            }
        } else {
            for (int i = 0; i < suraAyatNumList.get(suraNum - 1); i++) {
                sprAyaList.add(String.valueOf(i + 1));
            }
        }
        sprAyaAdapter.notifyItems(sprAyaList);
    }

    /**
     * Mutates the resources' own Configuration in place and applies it with updateConfiguration,
     * setting both the locale and its matching left-to-right or right-to-left layout direction.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale); // set the layout direction for the locale
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
