/*
 * Preference screen for per-prayer time offsets loaded from the preference_offsets XML.
 * onCreatePreferences fills in the six offset summaries from stored values through the base class.
 * onDisplayPreferenceDialog replaces the default dialog for offset keys with a
 * PrayerOffsetPreferenceDialogFragment that also receives a prayer time from PrayerUtil.getTimes.
 */
package com.allevia.quran.prayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.allevia.hwarch.R;
import com.allevia.quran.prayer.preferences.PrayerOffsetPreferenceDialogFragment;

import java.util.ArrayList;

public class OffsetFragment extends BasePrefFragment {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_offsets, rootKey);
        // Summaries are set once here; later changes reach them through the base class listener.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_fajr_time_offset_key)));
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_sunrise_time_offset_key)));
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_duhr_time_offset_key)));
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_asr_time_offset_key)));
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_maghrib_time_offset_key)));
        setPreferenceSummary(sp, findPreference(getString(R.string.pref_ishaa_time_offset_key)));
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        String key = preference.getKey();
        // Keys that contain the shared offset key text are treated as offset preferences; any
        // other dialog preference gets the default dialog.
        if (key.contains(getString(R.string.pref_time_offset_key))) {
            PrayerOffsetPreferenceDialogFragment dialogFragment = null;
            ArrayList<String> prayerTimes = PrayerUtil.getTimes(getContext());

            // The key's last character is parsed as the offset digit: digits 0 to 3 use the time
            // at the same list index, 4 uses index 5 and 5 uses index 6, so index 4 of the list is
            // never passed. A last character that is not a digit makes parseInt throw
            // NumberFormatException.
            switch (Integer.parseInt(key.substring(preference.getKey().length() - 1))) {
                case 0:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(0));
                    break;
                case 1:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(1));
                    break;
                case 2:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(2));
                    break;
                case 3:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(3));
                    break;
                case 4:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(5));
                    break;
                case 5:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(key, prayerTimes.get(6));
                    break;
            }
            // The dialog gets this fragment as its target and is shown under the tag the support
            // preference library uses for its own dialogs.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning false reports the click as not handled, so the default click handling goes on.
        return  false;
    }
}
