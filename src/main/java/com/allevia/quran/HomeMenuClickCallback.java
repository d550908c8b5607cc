/*
 * Routes the home popup menu's item ids to MainActivity. Each id from 0 to 7 either starts another
 * screen or calls a MainActivity method, and privacy settings go to the consent platform's options
 * form. Ids outside 0..7 fall through the switch and do nothing.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.google.android.ump.UserMessagingPlatform;
import com.shehabic.droppy.DroppyClickCallbackInterface;

/**
 * Popup menu callback: each item runs the code that does its job.
 */
public final class HomeMenuClickCallback implements DroppyClickCallbackInterface {
    public final MainActivity activity;

    /**
     * Menu items in order: settings, share, rate, more apps, contact, privacy settings, help,
     * exit.
     */
    @Override
    public void call(View view, int id) {
        MainActivity mainActivity = this.activity;
        switch (id) {
            case 0:
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                break;
            case 1:
                mainActivity.onshare1();
                break;
            case 2:
                // rate_pressed is set and saved under "rate_key" before ratee is called, so it is
                // stored even if ratee fails.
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
                // The shared dismissal listener is reused here, and the form's result is not read
                // in this method.
                UserMessagingPlatform.showPrivacyOptionsForm(mainActivity, PrivacyOptionsDismissListener.INSTANCE);
                break;
            case 6:
                mainActivity.startActivity(new Intent(mainActivity, Help.class));
                break;
            case 7:
                mainActivity.onexit();
                break;
        }
    }

    public HomeMenuClickCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
