/*
 * Computes prayer times through PrayerUtil for a location stored under pref_city_key as "lat,
 * lng". Before each test the JVM default time zone and Robolectric's clock are fixed, and the zone
 * is restored afterwards. getTimes returns seven "HH:mm" strings, or "--:--" for each when no
 * location is stored. The tests also cover PrayerActivity storing the last known location and
 * editing per-prayer offsets, the dialog shown when location is off, ReminderActivity's athan
 * switch, and the alarm chain: the alarm fires PrayerAlarmReceiver, which starts prayerservice and
 * arms the next prayer. Alarm times are compared to the minute by dividing by 60000, because
 * computed times carry seconds.
 */
package com.allevia.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import org.robolectric.RuntimeEnvironment;

import com.allevia.hwarch.R;
import com.allevia.quran.prayer.preferences.PrayerOffsetPreferenceDialogFragment;
import com.allevia.quran.reminders.ReminderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer times in Cairo (30.0444 N, 31.2357 E, UTC+2) on 21 March 2026. The expected times were
 * checked against an independent computation of the chosen method (Egyptian General Authority of
 * Survey: Fajr 19.5°, Isha 17.5°, Shafi Asr, Dhuhr plus one minute), each within half a minute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.allevia.quran.prayer")
public class PrayerTimesTest {
    /**
     * The same "lat, lng" string that PrayerActivity is expected to store when it takes the device
     * location.
     */
    static final String CAIRO = "30.0444, 31.2357";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    TimeZone timeZone;

    @Before
    public void cairo() {
        // Keeps the JVM-wide default so that restore() can put it back for later tests.
        timeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        // Sets the clock to 10:00 local time, before Dhuhr, so the next alarm armed from here is
        // Dhuhr.
        setNow("2026-03-21 10:00");
    }

    @After
    public void restore() {
        TimeZone.setDefault(timeZone);
    }

    static long at(String time) {
        try {
            // SimpleDateFormat parses in the default zone, which cairo() has set, so a local
            // wall-clock time becomes epoch milliseconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    static void setNow(String time) {
        // The assertion fails the test if the shadow clock refuses the new time.
        assertTrue(SystemClock.setCurrentTimeMillis(at(time)));
    }

    ScheduledAlarm nextAlarm() {
        // Returns the earliest alarm still scheduled, or null when none is.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    void storeCairo() {
        preferences.edit().putString(app.getString(R.string.pref_city_key), CAIRO).commit();
    }

    @Test
    public void timesForCairoInOrderAndNoAlarmWithoutLocation() {
        // With no stored location all seven slots are "--:--", and setupNextPrayer arms nothing.
        assertEquals(Arrays.asList("--:--", "--:--", "--:--", "--:--", "--:--", "--:--", "--:--"), PrayerUtil.getTimes(app));
        PrayerUtil.setupNextPrayer(app, true);
        assertNull(nextAlarm());

        storeCairo();
        // Index 0 is Fajr and index 6 is Isha. Entries 4 and 5 hold the same time here.
        assertEquals(Arrays.asList("04:31", "05:58", "12:03", "15:30", "18:07", "18:07", "19:25"), PrayerUtil.getTimes(app));
    }

    @Test
    public void locationIsTakenAndAnOffsetChangesItsPrayersTime() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.0444);
        location.setLongitude(31.2357);
        // The last known GPS fix has the same coordinates, so PrayerActivity is expected to store
        // exactly CAIRO.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        assertEquals(CAIRO, preferences.getString(app.getString(R.string.pref_city_key), null));
        TextView times = activity.findViewById(R.id.tv_prayer_times);
        assertTrue(times.getText().toString().contains("Isha    19:25"));

        // Isha's key ends in 5: its dialog shows Isha's time (index 6 of getTimes).
        OffsetFragment offsets = (OffsetFragment) activity.getSupportFragmentManager().findFragmentById(R.id.offsets_container);
        Preference isha = offsets.findPreference(app.getString(R.string.pref_ishaa_time_offset_key));
        isha.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PrayerOffsetPreferenceDialogFragment dialog = (PrayerOffsetPreferenceDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // The dialog's time label is the first child of the seek bar's parent.
        TextView shown = (TextView) ((android.view.ViewGroup) dialog.mSeekBar.getParent()).getChildAt(0);
        assertEquals("19:25", shown.getText().toString());

        SeekBar seekBar = dialog.mSeekBar;
        // The middle of the seek bar stands for offset 0, so max / 2 − 3 selects −3 minutes. For
        // example, with max 60 the progress is 27.
        seekBar.setProgress(seekBar.getMax() / 2 - 3);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-3, preferences.getInt(app.getString(R.string.pref_ishaa_time_offset_key), 0));
        assertEquals("-3", isha.getSummary().toString().trim());
        // Isha moves from 19:25 to 19:22, and the activity's text is refreshed to match.
        assertEquals("19:22", PrayerUtil.getTimes(app).get(6));
        assertTrue(times.getText().toString().contains("Isha    19:22"));
    }

    @Test
    public void locationOffShowsTheDialogThatOpensTheLocationSettings() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, PrayerActivity shows a dialog whose positive button opens the
        // location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        PrayerActivity activity = Robolectric.buildActivity(PrayerActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.location_settings), settings.getText().toString());
        settings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void athanSwitchArmsAndCancelsTheAlarm() {
        storeCairo();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();

        activity.enable_azan.setChecked(true);
        assertTrue(preferences.getBoolean(PrayerUtil.PREF_ATHAN, false));
        ScheduledAlarm alarm = nextAlarm();
        // At 10:00 the next prayer is Dhuhr at 12:03. Only the minute is compared.
        assertEquals(at("2026-03-21 12:03") / 60000, alarm.triggerAtTime / 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PrayerAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // Dhuhr carries prayerIndex 3, and Fajr carries 1 in the alarm test, so this numbering
        // differs from the getTimes indexes, where Dhuhr is 2.
        assertEquals(3, intent.getIntExtra("prayerIndex", 0));
        assertEquals("It is time for Dhuhr prayer", intent.getStringExtra("message"));

        // Unchecking the switch cancels the pending alarm, leaving none scheduled.
        activity.enable_azan.setChecked(false);
        assertNull(nextAlarm());
    }

    @Test
    public void alarmStartsTheAthanWithFajrNumberedOneAndArmsTheNextPrayer() {
        storeCairo();
        preferences.edit().putBoolean(PrayerUtil.PREF_ATHAN, true).commit();
        // At 19:30, after Isha, the next prayer is the following day's Fajr, computed as 04:30
        // rather than today's 04:31.
        setNow("2026-03-21 19:30");
        PrayerUtil.setupNextPrayer(app, true);
        ScheduledAlarm fajr = nextAlarm();
        assertEquals(at("2026-03-22 04:30") / 60000, fajr.triggerAtTime / 60000);

        // handled in Fajr's first second: the recomputed Fajr carries the real clock's milliseconds
        setNow("2026-03-22 04:30");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Delivers the alarm's PendingIntent to PrayerAlarmReceiver, which is expected to start
        // the service and arm the next prayer.
        shadowOf(alarmManager).fireAlarm(fajr);
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(prayerservice.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("prayerIndex", 0));
        assertEquals("It is time for Fajr prayer", service.getStringExtra("message"));
        ScheduledAlarm next = nextAlarm();
        assertNotNull(next);
        // The alarm armed after Fajr skips the sunrise entry and is Dhuhr at 12:03 with index 3.
        assertEquals(at("2026-03-22 12:03") / 60000, next.triggerAtTime / 60000);
        assertEquals(3, shadowOf(next.operation).getSavedIntent().getIntExtra("prayerIndex", 0));
    }
}
