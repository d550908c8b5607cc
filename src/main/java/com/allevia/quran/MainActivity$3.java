package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.compass.CompassActivity;

/**
 * Opens the compass over this activity. MainActivity is not finished, so back returns here.
 */
public final class MainActivity$3 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$3(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.this$0, CompassActivity.class);
        this.this$0.startActivity(intent);
    }
}
