package com.allevia.quran;

import android.view.View;

import com.shehabic.droppy.DroppyClickCallbackInterface;

/**
 * Popup menu callback whose clicks are ignored, whatever item is chosen.
 */
public final class MainActivity$12 implements DroppyClickCallbackInterface {
    public final MainActivity this$0;

    @Override
    public void call(View view, int i) {
    }

    public MainActivity$12(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }
}
