/*
 * Robolectric tests for CompassActivity. openAt grants fine-location permission, plants a last
 * known GPS fix and starts the activity, whose qibla_bearing and qibla_text are then checked. A
 * second test registers fake accelerometer and magnetometer sensors and feeds readings to them,
 * then checks that the qibla_compass view turns by the bearing minus the device heading. The last
 * test starts with neither permission nor fix and checks the placeholder text and the permission
 * request.
 */
package com.allevia.quran.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.allevia.hwarch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds a new activity, so one test may open several. Permission and fix must be in
     * place before setup(), which runs create, start and resume.
     */
    CompassActivity openAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, as a live reading would be.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return Robolectric.buildActivity(CompassActivity.class).setup().get();
    }

    String shown(CompassActivity activity) {
        return ((TextView) activity.findViewById(R.id.qibla_text)).getText().toString();
    }

    @Test
    public void qiblaBearingFromCairoAndJakarta() {
        // published qibla directions: Cairo 136.14 degrees, Jakarta 295.15 degrees
        CompassActivity cairo = openAt(30.0444, 31.2357);
        // The 0.05 degree tolerance allows for rounding in the reference values. The text check
        // needs only one decimal: 136.14 is shown as 136.1.
        assertEquals(136.14, cairo.qibla_bearing, 0.05);
        assertTrue(shown(cairo), shown(cairo).contains("136.1"));
        CompassActivity jakarta = openAt(-6.2088, 106.8456);
        assertEquals(295.15, jakarta.qibla_bearing, 0.05);
        // The shown value has one decimal and is rounded, not cut: 295.15 appears as 295.2.
        assertTrue(shown(jakarta), shown(jakarta).contains("295.2"));
    }

    @Test
    public void pictureTurnsWithTheHeadingToKeepPointingAtTheQibla() {
        // Both sensors are added before openAt, so the activity can find them while it starts.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        CompassActivity activity = openAt(30.0444, 31.2357);
        double bearing = activity.qibla_bearing;

        // Gravity lies only along the z axis, so the device is flat and face up.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // device flat, its top towards the east: north lies to its left
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-30, 0, -40}).build());
        // The heading is 90 degrees, so the picture is turned back by 90. For Cairo that is 136.14
        // - 90 = 46.14 degrees, checked to within half a degree.
        assertEquals(bearing - 90, activity.qibla_compass.getRotation(), 0.5);
        // top towards the north
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 30, -40}).build());
        assertEquals(bearing, activity.qibla_compass.getRotation(), 0.5);
    }

    @Test
    public void saysSoWhenNoLocationIsKnown() {
        // Unlike openAt, this grants no permission and plants no fix.
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_location_yet), shown(activity));
        // Robolectric records the permission request instead of showing a dialog; the first
        // permission asked for must be fine location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    }
}
