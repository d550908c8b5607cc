/*
 * Shows a menu of thirty supplication categories and opens the list screen for whichever one is
 * tapped. Before inflating its layout, onCreate chooses a locale and applies it to both the
 * activity's and the application's resources through updateLocale. It uses Arabic when the stored
 * Arabic preference is set and the system locale otherwise. Each button is labelled from the
 * azkar_title array by position. A tap becomes a category number from 1 to 30, which is sent as
 * the "code" extra to HisnMuslemListActivity.
 */
package com.allevia.quran.hisn_muslim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class HisnMuslemActivity extends Activity implements View.OnClickListener {

    /**
     * Button n is bound to view id cn and labelled with element n-1 of azkar_title; n is the
     * category code sent onward when it is tapped.
     */
    public Button  Category_1 ,Category_2 ,Category_3 ,Category_4 ,Category_5 ,
            Category_6 ,Category_7, Category_8 ,Category_9 ,Category_10 ,
            Category_11 ,Category_12, Category_13 ,Category_14 ,Category_15 ,
            Category_16 ,Category_17, Category_18 ,Category_19 ,Category_20 ,
            Category_21 ,Category_22, Category_23 ,Category_24 ,Category_25 ,
            Category_26 ,Category_27, Category_28 ,Category_29 ,Category_30;

    /**
     * Category number of the most recently tapped button, 1 to 30; it stays 0 until the first
     * click.
     */
    public int code;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Stays null unless the Arabic preference is on; the null case falls through to the system
        // locale below.
        String language = null;
        if (PreferenceUtil.getArabicPref(this)){
            language = "ar";
        }
        Locale myLocale;
        if("ar".equals(language)) {
            myLocale = new Locale("ar");}
        else
        {
            // Resources.getSystem() gives the device setting rather than this app's overridden
            // configuration, so turning the Arabic preference off brings back the device language.
            myLocale = Resources.getSystem().getConfiguration().locale;
        }

        // Runs before super.onCreate and setContentView so that the layout and the string array
        // below are resolved in the chosen locale. Moved later, the labels would appear in the
        // previous language.
        updateLocale(this, myLocale);
        Context context = getApplicationContext();
        // The application context has its own Resources, so it is updated too; otherwise strings
        // read through it could stay in the old language.
        if(this!=context){
            updateLocale(context, myLocale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hisn_muslem);

        PreferenceManager.getDefaultSharedPreferences(this);

        // Each button is used right after lookup, so the layout must contain ids c1 through c30.
        Category_1 = findViewById(R.id.c1);
        Category_2 = findViewById(R.id.c2);
        Category_3 = findViewById(R.id.c3);
        Category_4 = findViewById(R.id.c4);
        Category_5 = findViewById(R.id.c5);
        Category_6 = findViewById(R.id.c6);
        Category_7 = findViewById(R.id.c7);
        Category_8 = findViewById(R.id.c8);
        Category_9 = findViewById(R.id.c9);
        Category_10 = findViewById(R.id.c10);
        Category_11 = findViewById(R.id.c11);
        Category_12 = findViewById(R.id.c12);
        Category_13 = findViewById(R.id.c13);
        Category_14 = findViewById(R.id.c14);
        Category_15 = findViewById(R.id.c15);
        Category_16 = findViewById(R.id.c16);
        Category_17 = findViewById(R.id.c17);
        Category_18 = findViewById(R.id.c18);
        Category_19 = findViewById(R.id.c19);
        Category_20 = findViewById(R.id.c20);
        Category_21 = findViewById(R.id.c21);
        Category_22 = findViewById(R.id.c22);
        Category_23 = findViewById(R.id.c23);
        Category_24 = findViewById(R.id.c24);
        Category_25 = findViewById(R.id.c25);
        Category_26 = findViewById(R.id.c26);
        Category_27 = findViewById(R.id.c27);
        Category_28 = findViewById(R.id.c28);
        Category_29 = findViewById(R.id.c29);
        Category_30 = findViewById(R.id.c30);

        Category_1.setOnClickListener(this);
        Category_2.setOnClickListener(this);
        Category_3.setOnClickListener(this);
        Category_4.setOnClickListener(this);
        Category_5.setOnClickListener(this);
        Category_6.setOnClickListener(this);
        Category_7.setOnClickListener(this);
        Category_8.setOnClickListener(this);
        Category_9.setOnClickListener(this);
        Category_10.setOnClickListener(this);
        Category_11.setOnClickListener(this);
        Category_12.setOnClickListener(this);
        Category_13.setOnClickListener(this);
        Category_14.setOnClickListener(this);
        Category_15.setOnClickListener(this);
        Category_16.setOnClickListener(this);
        Category_17.setOnClickListener(this);
        Category_18.setOnClickListener(this);
        Category_19.setOnClickListener(this);
        Category_20.setOnClickListener(this);
        Category_21.setOnClickListener(this);
        Category_22.setOnClickListener(this);
        Category_23.setOnClickListener(this);
        Category_24.setOnClickListener(this);
        Category_25.setOnClickListener(this);
        Category_26.setOnClickListener(this);
        Category_27.setOnClickListener(this);
        Category_28.setOnClickListener(this);
        Category_29.setOnClickListener(this);
        Category_30.setOnClickListener(this);

        // Labels are taken by index, so the array needs at least thirty entries in every locale;
        // with fewer, this throws ArrayIndexOutOfBoundsException. Its order also fixes which title
        // goes with which code, matching titles_array[code-1] on the list screen.
        String[] athkar_texts = getResources().getStringArray(R.array.azkar_title);
        Category_1.setText(athkar_texts[0]);
        Category_2.setText(athkar_texts[1]);
        Category_3.setText(athkar_texts[2]);
        Category_4.setText(athkar_texts[3]);
        Category_5.setText(athkar_texts[4]);
        Category_6.setText(athkar_texts[5]);
        Category_7.setText(athkar_texts[6]);
        Category_8.setText(athkar_texts[7]);
        Category_9.setText(athkar_texts[8]);
        Category_10.setText(athkar_texts[9]);
        Category_11.setText(athkar_texts[10]);
        Category_12.setText(athkar_texts[11]);
        Category_13.setText(athkar_texts[12]);
        Category_14.setText(athkar_texts[13]);
        Category_15.setText(athkar_texts[14]);
        Category_16.setText(athkar_texts[15]);
        Category_17.setText(athkar_texts[16]);
        Category_18.setText(athkar_texts[17]);
        Category_19.setText(athkar_texts[18]);
        Category_20.setText(athkar_texts[19]);
        Category_21.setText(athkar_texts[20]);
        Category_22.setText(athkar_texts[21]);
        Category_23.setText(athkar_texts[22]);
        Category_24.setText(athkar_texts[23]);
        Category_25.setText(athkar_texts[24]);
        Category_26.setText(athkar_texts[25]);
        Category_27.setText(athkar_texts[26]);
        Category_28.setText(athkar_texts[27]);
        Category_29.setText(athkar_texts[28]);
        Category_30.setText(athkar_texts[29]);

        ImageView backbtn = findViewById(R.id.hisn_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view's id to its category number; for example, a tap on c7 sets code to
        // 7.
        switch (v.getId()){
            case R.id.c1: code = 1; break;
            case R.id.c2: code = 2; break;
            case R.id.c3: code = 3; break;
            case R.id.c4: code = 4; break;
            case R.id.c5: code = 5; break;
            case R.id.c6: code = 6; break;
            case R.id.c7: code = 7; break;
            case R.id.c8: code = 8; break;
            case R.id.c9: code = 9; break;
            case R.id.c10: code = 10; break;
            case R.id.c11: code = 11; break;
            case R.id.c12: code = 12; break;
            case R.id.c13: code = 13; break;
            case R.id.c14: code = 14; break;
            case R.id.c15: code = 15; break;
            case R.id.c16: code = 16; break;
            case R.id.c17: code = 17; break;
            case R.id.c18: code = 18; break;
            case R.id.c19: code = 19; break;
            case R.id.c20: code = 20; break;
            case R.id.c21: code = 21; break;
            case R.id.c22: code = 22; break;
            case R.id.c23: code = 23; break;
            case R.id.c24: code = 24; break;
            case R.id.c25: code = 25; break;
            case R.id.c26: code = 26; break;
            case R.id.c27: code = 27; break;
            case R.id.c28: code = 28; break;
            case R.id.c29: code = 29; break;
            case R.id.c30: code = 30; break;
        }
        // The number travels as an int extra under the key "code", which the list screen reads
        // back with getInt.
        Intent i = new Intent(this, HisnMuslemListActivity.class);
        i.putExtra("code",code);
        startActivity(i);

    }

    /**
     * Sets the locale and layout direction on the context's current Configuration, then applies it
     * with updateConfiguration using the existing display metrics. Later resource lookups through
     * that context use the new language.
     */
    public final void updateLocale(Context ctx, Locale locale) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Direction follows the locale, so Arabic gives right-to-left layouts.
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
