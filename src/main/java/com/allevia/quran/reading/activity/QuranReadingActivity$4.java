package com.allevia.quran.reading.activity;

import android.content.DialogInterface;

public final class QuranReadingActivity$4 implements DialogInterface.OnClickListener {
    public final QuranReadingActivity activity;

    public QuranReadingActivity$4(QuranReadingActivity quranReadingActivity) {
        this.activity = quranReadingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.first_time_request_permission = false;
        this.activity.Permissions_checker();
    }
}
