/*
 * Hosts a PreferenceFragmentCompat that fills the activity's content view and is inflated from the
 * R.xml.settings resource.
 */
package com.allevia.quran;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.allevia.hwarch.R;

/**
 * The settings the app reads: push notifications, the players' auto-advance and loop.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it only when
        // there is no saved state avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through, so a nested screen key shows only that sub-screen of the
            // XML.
            setPreferencesFromResource(R.xml.settings, rootKey);
        }
    }
}
