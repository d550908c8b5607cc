/*
 * Base for preference screens that keeps each preference's summary in step with its stored value.
 * It registers itself as a shared-preference listener in onCreate and unregisters in onDestroy.
 * Each change passes the preference for the changed key to setPreferenceSummary, which formats the
 * summary according to the preference type.
 */
package com.allevia.quran.prayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.PreferenceUtil;
import com.allevia.quran.prayer.preferences.SeekBarPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class BasePrefFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A changed key with no preference on this screen gives null from findPreference and is
     * skipped.
     */
    public final void setPreferenceSummary(SharedPreferences sharedPreferences, Preference preference) {
        if (preference == null) {
            return;
        } else if (preference instanceof ListPreference) {
            String value = sharedPreferences.getString(preference.getKey(), "");
            ListPreference listPreference = (ListPreference) preference;
            // A stored value that is not among the entries gives index -1 and leaves the previous
            // summary unchanged.
            int prefIndex = listPreference.findIndexOfValue(value);
            if (prefIndex >= 0) {
                listPreference.setSummary(listPreference.getEntries()[prefIndex]);
            }
        } else if (preference instanceof SeekBarPreference) {
            int value = sharedPreferences.getInt(preference.getKey(), 0);
            // Zero shows as plain "0"; other values use a signed pattern, so 5 shows as "+5" and
            // negatives get a minus prefix.
            if (value == 0) {
                preference.setSummary(String.valueOf(0));
            } else {
                DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRENCH);
                df.applyLocalizedPattern("+#; -#");
                preference.setSummary(df.format(value));
            }
        } else if (preference.getKey().equals(getString(R.string.pref_city_key))){
            preference.setSummary(PreferenceUtil.getLocationPref(getActivity()));
        } else {
            // For other preferences, set the summary to the value's simple string representation.
            String stringValue = sharedPreferences.getString(preference.getKey(), "");
            // An empty or missing value leaves the summary as it was.
            if (!TextUtils.isEmpty(stringValue)){
                preference.setSummary(stringValue);
            }
        }
    }


    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setPreferenceSummary(sharedPreferences, findPreference(key));
    }
}
