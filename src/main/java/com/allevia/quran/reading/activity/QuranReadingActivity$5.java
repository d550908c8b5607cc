package com.allevia.quran.reading.activity;

import android.content.DialogInterface;

public final class QuranReadingActivity$5 implements DialogInterface.OnClickListener {
    public final QuranReadingActivity activity;

    public QuranReadingActivity$5(QuranReadingActivity quranReadingActivity) {
        this.activity = quranReadingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
