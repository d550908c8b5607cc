package com.allevia.quran;

import android.content.Intent;
import android.widget.CompoundButton;

import com.allevia.quran.reading.activity.PreferenceUtil;

public final class MainActivity$8 implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity this$0;

    public MainActivity$8(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    /**
     * Saves the name-language choice, then restarts with the same intent so the whole screen is
     * rebuilt.
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.this$0.isArabicNames = isChecked;
        PreferenceUtil.getEditor(this.this$0).putBoolean("com.allevia.quran.PREF_isArabic", isChecked).apply();
        Intent intent = this.this$0.getIntent();
        this.this$0.finish();
        this.this$0.startActivity(intent);
    }
}
