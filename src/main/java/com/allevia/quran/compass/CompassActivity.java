/*
 * Qibla screen: onCreate applies the app's locale, asks for location permission when neither level
 * is held and calls show_qibla, which picks the newest last known fix and draws a fixed bearing.
 * While resumed, accelerometer and magnetometer readings flow into onSensorChanged, which
 * subtracts the device heading from that bearing to keep the picture's mark on the qibla.
 * qibla_bearing is the state both paths share; the sensor path does nothing until it is set.
 */
package com.allevia.quran.compass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

/**
 * Qibla compass: the bearing from the last known location to the Kaaba, in degrees from north,
 * and a picture whose mark points to it while the device turns (accelerometer and magnetic field).
 */
public class CompassActivity extends Activity implements SensorEventListener {
    /**
     * Degrees, north and east positive; the fixed end point that qibla_bearing measures toward.
     */
    public static final double KAABA_LATITUDE = 21.4225, KAABA_LONGITUDE = 39.8262;
    public SensorManager sensorManager;
    public ImageView qibla_compass;
    public TextView qibla_text;
    /** Degrees clockwise from north; NaN until a location is known. */
    public double qibla_bearing = Double.NaN;
    /**
     * Latest accelerometer and magnetic readings, null until each sensor reports once; both are
     * needed before a heading can be computed.
     */
    public float[] gravity, geomagnetic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arabic when the Arabic preference is on, else the device's locale, as the other screens.
        Locale locale = PreferenceUtil.getArabicPref(this) ? new Locale("ar") : Resources.getSystem().getConfiguration().locale;
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        qibla_compass = findViewById(R.id.qibla_compass);
        qibla_text = findViewById(R.id.qibla_text);
        findViewById(R.id.compass_back).setOnClickListener(v -> finish());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Permission is requested only when neither fine nor coarse location is granted;
        // show_qibla still runs at once, and without permission getLastKnownLocation throws
        // SecurityException, which leaves the no-location text.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 126);
        }
        show_qibla();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not checked; every permission result simply
        // reruns show_qibla.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        show_qibla();
    }

    // Shows the bearing from the newest last known location, or says that there is none yet.
    public void show_qibla() {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are scanned, and the fix with the latest timestamp wins, the
            // first provider staying on a tie. Example: a GPS fix 10 minutes old loses to a
            // network fix 1 minute old.
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
            }
        } catch (SecurityException ignored) { }
        if (location == null) {
            qibla_text.setText(getString(R.string.no_location_yet));
            return;
        }
        qibla_bearing = qibla_bearing(location.getLatitude(), location.getLongitude());
        qibla_text.setText(getString(R.string.qibla_bearing, qibla_bearing));
        // Until the sensors report, the picture is turned by the bearing alone, as if the device
        // faced north.
        qibla_compass.setRotation((float) qibla_bearing);
    }

    /** Initial great-circle bearing from (latitude, longitude) to the Kaaba, 0..360 from north. */
    public static double qibla_bearing(double latitude, double longitude) {
        // Example: from latitude 0, longitude 129.8262, deltaLambda is -90°, so y ≈ -0.931 and x ≈
        // 0.365; atan2 gives about -68.6°, and adding 360 then taking % 360 yields 291.4°. Sine
        // and cosine absorb any longitude wrap, so no normalisation is needed.
        double phi1 = Math.toRadians(latitude), phi2 = Math.toRadians(KAABA_LATITUDE);
        double deltaLambda = Math.toRadians(KAABA_LONGITUDE - longitude);
        double y = Math.sin(deltaLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing sensor is skipped; with either one absent onSensorChanged never has both
        // arrays, so the picture keeps the static bearing.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        // Unregistering every sensor here stops readings while paused, and onResume registers them
        // again.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    // The picture turns by the qibla bearing less the device's heading, so its mark keeps to the qibla.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values are cloned because the system may reuse the event's array for later events.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
        float[] rotation = new float[9], orientation = new float[3];
        // getRotationMatrix returns false when the readings give no usable matrix, and that event
        // is then skipped.
        if (gravity == null || geomagnetic == null || Double.isNaN(qibla_bearing)
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, -π..π, so heading runs from -180 to 180
        // degrees.
        double heading = Math.toDegrees(orientation[0]);
        // Example: bearing 291.4 and heading 170 give (291.4 - 170 + 360) % 360 = 121.4; the +360
        // keeps the result non-negative.
        qibla_compass.setRotation((float) ((qibla_bearing - heading + 360) % 360));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
