package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.google.android.ump.UserMessagingPlatform;
import com.shehabic.droppy.DroppyClickCallbackInterface;

/**
 * Popup menu callback: each item runs the code that does its job.
 */
public final class MainActivity$12 implements DroppyClickCallbackInterface {
    public final MainActivity this$0;

    /**
     * Menu items in order: settings, share, rate, more apps, contact, privacy settings, help,
     * exit.
     */
    @Override
    public void call(View view, int i) {
        MainActivity mainActivity = this.this$0;
        switch (i) {
            case 0:
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                break;
            case 1:
                mainActivity.onshare1();
                break;
            case 2:
                mainActivity.rate_pressed = true;
                mainActivity.savePreferences("rate_key", mainActivity.rate_pressed);
                mainActivity.ratee();
                break;
            case 3:
                // The store page of this app, where the store lists the publisher's other apps.
                mainActivity.ratee();
                break;
            case 4:
                mainActivity.startActivity(new Intent(mainActivity, Email.class));
                break;
            case 5:
                UserMessagingPlatform.showPrivacyOptionsForm(mainActivity, MainActivity$$ExternalSyntheticLambda17.INSTANCE);
                break;
            case 6:
                mainActivity.startActivity(new Intent(mainActivity, Help.class));
                break;
            case 7:
                mainActivity.onexit();
                break;
        }
    }

    public MainActivity$12(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }
}
