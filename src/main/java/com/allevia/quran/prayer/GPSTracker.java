/*
 * Holds location fields and the context given at construction, and implements LocationListener
 * with empty callbacks, so updates delivered to it change none of its fields.
 */
package com.allevia.quran.prayer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class GPSTracker implements LocationListener {
    /**
     * Both flags start false, and nothing in this class sets them.
     */
    public boolean isGPSEnabled = false;
    public boolean canGetLocation = false;
    public Location location; // location
    public double latitude;
    public double longitude;
    public LocationManager locationManager;
    public final Context mContext;


    public GPSTracker(Context context) {
        this.mContext = context;
    }

    @Override
    public final void onLocationChanged(Location location) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
