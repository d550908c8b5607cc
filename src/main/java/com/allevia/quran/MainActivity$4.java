package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.sebhah.Subha;

/**
 * Opens the Subha counter over this activity, which stays on the back stack.
 */
public final class MainActivity$4 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$4(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.this$0, Subha.class);
        this.this$0.startActivity(intent);
    }
}
