/*
 * showTimes reads the stored location and PrayerUtil's seven times. takeLocation runs on every
 * onStart: it checks providers and permission, then writes the latest fix as a "lat, lon" string
 * into the city preference. The activity listens to shared preferences, so that write, or an
 * offset edit in OffsetFragment, triggers showTimes and PrayerUtil.setupNextPrayer. The listener
 * is registered in onCreate and removed in onDestroy, together with any pending single update.
 */
package com.allevia.quran.prayer;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.ActivityUtils;
import com.allevia.quran.common.PreferenceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Today's prayer times for the stored location, the location taken from the LocationManager, and
 * the per-prayer offsets (OffsetFragment). A change of the location or an offset redraws the times
 * and re-arms the athan.
 */
public class PrayerActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A new tracker replaces this one on every takeLocation; its fields are filled directly rather
     * than by GPSTracker itself.
     */
    public GPSTracker gpsTracker;
    public TextView tvLocation;
    public TextView tvPrayerTimes;

    /** Stores the first fix when no last known location was at hand. */
    public final LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            storeLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer);
        ActivityUtils.setupToolbar(this, R.string.prayer_times);
        tvLocation = findViewById(R.id.tv_location);
        tvPrayerTimes = findViewById(R.id.tv_prayer_times);
        // After recreation the FragmentManager restores OffsetFragment itself; adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.offsets_container, new OffsetFragment()).commit();
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // The stored location is drawn right away, without waiting for a new fix.
        showTimes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running on every start re-reads the location whenever the screen returns, so a device
        // that has moved updates the times.
        takeLocation();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if (gpsTracker != null) {
            gpsTracker.locationManager.removeUpdates(singleUpdateListener);
        }
        super.onDestroy();
    }

    public void showTimes() {
        String location = PreferenceUtil.getLocationPref(this);
        tvLocation.setText(getString(R.string.location) + ": " + (TextUtils.isEmpty(location) ? getString(R.string.no_location) : location));
        String[] names = getResources().getStringArray(R.array.prayer_names);
        ArrayList<String> times = PrayerUtil.getTimes(this);
        StringBuilder text = new StringBuilder();
        // Names and times are paired by index; getTimes always returns seven entries, so
        // prayer_names must hold no more than seven. A row reads like "Fajr    04:12".
        for (int i = 0; i < names.length; i++) {
            text.append(names[i]).append("    ").append(times.get(i)).append(i < names.length - 1 ? "\n" : "");
        }
        tvPrayerTimes.setText(text);
    }

    /**
     * Fills the GPSTracker from the LocationManager. With location off, the dialog offers the
     * location settings; without the permission, it is asked for first.
     */
    public void takeLocation() {
        gpsTracker = new GPSTracker(this);
        gpsTracker.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsTracker.isGPSEnabled = gpsTracker.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = gpsTracker.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        gpsTracker.canGetLocation = gpsTracker.isGPSEnabled || isNetworkEnabled;
        // Neither GPS nor network is on, so the dialog is shown and nothing else is tried.
        if (!gpsTracker.canGetLocation) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.location_off)
                    .setMessage(R.string.location_off_message)
                    .setPositiveButton(R.string.location_settings, new LocationSettingsClickListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result returns to onRequestPermissionsResult, which calls takeLocation again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // Network is preferred when enabled; if it has no last fix, GPS's last fix is tried before
        // asking for a fresh one.
        String provider = isNetworkEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        gpsTracker.location = gpsTracker.locationManager.getLastKnownLocation(provider);
        if (gpsTracker.location == null && gpsTracker.isGPSEnabled) {
            gpsTracker.location = gpsTracker.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (gpsTracker.location != null) {
            storeLocation(gpsTracker.location);
        } else {
            // With a null Looper, the single update is delivered on this main thread's looper.
            gpsTracker.locationManager.requestSingleUpdate(provider, singleUpdateListener, null);
        }
    }

    /**
     * Writing the preference fires onSharedPreferenceChanged, which redraws the times and re-arms
     * the athan.
     */
    public void storeLocation(Location location) {
        gpsTracker.location = location;
        gpsTracker.latitude = location.getLatitude();
        gpsTracker.longitude = location.getLongitude();
        // Locale.US keeps a dot as the decimal mark, for example "30.0444, 31.2357"; a
        // comma-decimal locale would give four comma parts, and PrayerUtil's split would then
        // reject the value.
        PreferenceUtil.getEditor(this).putString(getString(R.string.pref_city_key),
                String.format(Locale.US, "%.4f, %.4f", gpsTracker.latitude, gpsTracker.longitude)).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result (fine location) is checked before retrying.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeLocation();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Matching by contains lets one check cover every offset key whose name holds the shared
        // offset key text.
        if (getString(R.string.pref_city_key).equals(key) || (key != null && key.contains(getString(R.string.pref_time_offset_key)))) {
            showTimes();
            // The current athan setting is passed through; when it is off, setupNextPrayer cancels
            // the alarm instead.
            PrayerUtil.setupNextPrayer(this, sharedPreferences.getBoolean(PrayerUtil.PREF_ATHAN, false));
        }
    }
}
