/*
 * Reacts to the name-language switch on MainActivity. It sets the activity's isArabicNames flag,
 * persists the choice through PreferenceUtil, and restarts the activity.
 */
package com.allevia.quran;

import android.content.Intent;
import android.widget.CompoundButton;

import com.allevia.quran.reading.activity.PreferenceUtil;

public final class ArabicNamesSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public ArabicNamesSwitchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Saves the name-language choice, then restarts with the same intent so the whole screen is
     * rebuilt.
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.activity.isArabicNames = isChecked;
        PreferenceUtil.getEditor(this.activity).putBoolean(PreferenceUtil.PREF_isArabic, isChecked).apply();
        Intent intent = this.activity.getIntent();
        // The flag set above belongs to the instance being finished. Only the value written
        // through apply carries over to the instance started with the same intent.
        this.activity.finish();
        this.activity.startActivity(intent);
    }
}
