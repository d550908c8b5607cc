package com.allevia.quran.reading.activity;

import android.view.View;

public final class QuranReadingActivity$11 implements View.OnSystemUiVisibilityChangeListener {
    public final View val$decorView;

    public QuranReadingActivity$11(View view) {
        this.val$decorView = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int i) {
        if ((i & 4) == 0) {
            this.val$decorView.setSystemUiVisibility(5894);
        }
    }
}
