package com.example.presenionline;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells MapsActivity whether GPS is on. When it is off, the listener hears false first, and then
 * the system's location settings open, so that the user can switch GPS on.
 */
public class GpsUtils {
    private final Context context;

    public GpsUtils(Context context) {
        this.context = context;
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener.gpsStatus(true);
        } else {
            onGpsListener.gpsStatus(false);
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
