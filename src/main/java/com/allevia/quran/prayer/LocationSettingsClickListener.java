/*
 * Dialog button handler that closes the dialog and opens the system location settings screen from
 * the activity passed in.
 */
package com.allevia.quran.prayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;

    public LocationSettingsClickListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // This action opens the screen where location providers can be switched on.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
