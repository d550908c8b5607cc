package com.allevia.quran.reading.activity;

import android.app.Activity;
import android.content.DialogInterface;

public final /* synthetic */ class QuranReadingActivity$$ExternalSyntheticLambda0 implements DialogInterface.OnCancelListener {
    public final /* synthetic */ QuranReadingActivity f$0;

    public /* synthetic */ QuranReadingActivity$$ExternalSyntheticLambda0(QuranReadingActivity quranReadingActivity) {
        this.f$0 = quranReadingActivity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        Activity activity = this.f$0;
        activity.finish();
    }
}
