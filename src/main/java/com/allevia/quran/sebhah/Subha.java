/*
 * onCreate applies the locale, reads the saved count from the default preferences and shows it on
 * the count button. Every change goes through save_counter, which updates the field, the button
 * text and the stored preference together, so all three always agree.
 */
package com.allevia.quran.sebhah;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

/**
 * Tasbih counter: each tap on the count adds one, reset sets it to zero. The count is kept under
 * the default preference athkar_counter, which MainActivity reads.
 */
public class Subha extends Activity {
    public SharedPreferences sharedPreferences;
    public int athkar_counter;
    public Button subha_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arabic when the Arabic preference is on, else the device's locale, as the other screens.
        Locale locale = PreferenceUtil.getArabicPref(this) ? new Locale("ar") : Resources.getSystem().getConfiguration().locale;
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and its strings already use it.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subha);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        athkar_counter = sharedPreferences.getInt("athkar_counter", 0);
        subha_count = findViewById(R.id.subha_count);
        subha_count.setText(String.valueOf(athkar_counter));

        findViewById(R.id.subha_back).setOnClickListener(v -> finish());
        // The lambda reads athkar_counter at each tap, so every tap adds one to the latest count,
        // including counts set by a reset.
        subha_count.setOnClickListener(v -> save_counter(athkar_counter + 1));
        findViewById(R.id.subha_reset).setOnClickListener(v -> save_counter(0));
    }

    public void save_counter(int value) {
        athkar_counter = value;
        subha_count.setText(String.valueOf(value));
        // Every change is written at once with apply(), which writes in the background. The count
        // therefore does not depend on any later lifecycle step to be saved.
        sharedPreferences.edit().putInt("athkar_counter", value).apply();
    }
}
