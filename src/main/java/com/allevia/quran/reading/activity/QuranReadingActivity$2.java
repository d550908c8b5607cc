package com.allevia.quran.reading.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class QuranReadingActivity$2 implements View.OnClickListener {
    public final QuranReadingActivity activity;

    public QuranReadingActivity$2(QuranReadingActivity quranReadingActivity) {
        this.activity = quranReadingActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("package:");
        stringBuilder.append(this.activity.getPackageName());
        intent.setData(Uri.parse(stringBuilder.toString()));
        this.activity.startActivity(intent);
    }
}
