package com.allevia.quran;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class MainActivity$$ExternalSyntheticLambda13 implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivity$$ExternalSyntheticLambda13(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // Runs MainActivity$7 on the main thread 1000 ms after the click, not immediately.
        new Handler(Looper.getMainLooper()).postDelayed(new MainActivity$7(mainActivity), 1000L);
    }
}
