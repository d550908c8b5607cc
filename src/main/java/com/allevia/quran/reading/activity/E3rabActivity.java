/*
 * Shows a scrolling list of e3rab entries for one sura, loaded from DBManager, with one spinner to
 * choose the sura and one to choose the aya. The starting sura and page come from intent extras.
 * The locale is switched to Arabic or the system locale before the layout is inflated. Choosing a
 * sura reloads the list and rebuilds the aya spinner from the stored aya counts. Choosing an aya
 * scrolls the list, and the initial selections are posted so they run after the current UI work.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.QuranData;
import com.allevia.quran.reading.SpinnerListener;
import com.allevia.quran.reading.StringArrayAdapter;
import com.allevia.quran.reading.TafsirAdapter;
import com.allevia.quran.reading.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class E3rabActivity extends AppCompatActivity {

    public List<String> sprAyaList = new ArrayList<>();
    /**
     * Aya count per sura, indexed by sura number minus one and loaded in onCreate.
     */
    public List<Integer> suraAyatNumList;
    public StringArrayAdapter sprAyaAdapter;
    public Spinner sprTafsierSura;
    public Spinner sprTafsierAya;
    public List<String> suraTafsirList;
    public TafsirAdapter tafsirAdapter;
    public RecyclerView recyclerView;
    /**
     * 1-based sura number, taken from the intent and later set from the sura spinner position plus
     * one.
     */
    public int suraNum = 1;
    public int pageForTafseer = 1;

    /**
     * Mutates the resources' configuration in place and sets the layout direction as well, so an
     * Arabic locale also gives right-to-left layout.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    /**
     * Builds the labels "1" to n, where n is the aya count of the current sura, and treats suraNum
     * 0 as the first sura; for example, a stored count of 7 at index suraNum - 1 gives the labels
     * "1" to "7". Both suraAyatNumList and sprAyaAdapter must already be set.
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Locale locale ;
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and strings use it.
        if (PreferenceUtil.getArabicPref(this)) {
            locale = new Locale("ar");
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(this, locale);
        Context appContext = this.getApplicationContext();
        // The application context is updated too, unless it is the same object as this activity.
        if (this != appContext) {
            updateLocale(appContext, locale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsier);
        // Both extras default to 1 when absent.
        suraNum = getIntent().getIntExtra("suraForTafseer", 1);
        pageForTafseer = getIntent().getIntExtra("pageForTafseer", 1);

        findViewById(R.id.spr_tafsier_book).setVisibility(View.GONE);
        sprTafsierSura = findViewById(R.id.spr_tafsier_sura);
        sprTafsierAya = findViewById(R.id.spr_tafsier_aya);
        // Aya counts must be loaded here, before the first initSpinnerAyatNum call below.
        suraAyatNumList = DBManager.getInstance(this).getSuraAyatNums();
        sprTafsierSura.setAdapter(new StringArrayAdapter(this, DBManager.getInstance(this).getSuraList()));
        sprAyaAdapter = new StringArrayAdapter(this, sprAyaList);
        sprTafsierAya.setAdapter(sprAyaAdapter);
        initSpinnerAyatNum();
        // tafsirAdapter and recyclerView are assigned further down, and this callback reads them
        // when it runs, not when it is registered.
        sprTafsierSura.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {
                suraNum = position + 1;
                suraTafsirList = DBManager.getInstance(E3rabActivity.this).getE3rabList(suraNum);
                tafsirAdapter.notifyItems(suraTafsirList);
                initSpinnerAyatNum();
            }
        });
        sprTafsierAya.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int ayanumber) {
                // The 0-based spinner position is passed directly as the list position.
                recyclerView.scrollToPosition(ayanumber);
            }
        });
        recyclerView = findViewById(R.id.rec_tafsir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        suraTafsirList = DBManager.getInstance(this).getE3rabList(suraNum);
        tafsirAdapter = new TafsirAdapter(suraTafsirList, recyclerView);
        recyclerView.setAdapter(tafsirAdapter);

        try {
            // The aya selection is posted from inside the sura runnable, so it is applied after
            // the sura selection has run.
            sprTafsierSura.post(new Runnable() {
                public void run() {
                    sprTafsierSura.setSelection(suraNum);
                    // The table entry for the page is reduced by one to give a 0-based spinner
                    // position; an entry of 5 selects position 4.
                    int ayanumber = QuranData.getAyahForPageArray[pageForTafseer] - 1;
                    sprTafsierAya.post(new Runnable() {
                        public void run() {
                            sprTafsierAya.setSelection(ayanumber);
                        }
                    });
                }

            });

        }catch (Exception e){}


    }

}
