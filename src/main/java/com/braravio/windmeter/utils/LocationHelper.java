/*
 * Wraps the system location service, reached through the App instance, for two jobs: reading the
 * newest cached fix without waiting, and asking for one fresh fix delivered to a listener. Neither
 * method blocks for a position.
 */
package com.braravio.windmeter.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.braravio.windmeter.App;

public abstract class LocationHelper {

    public static Location getProvidersLocation() {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Log.d("log_tag", "locationManager=" + (locationManager == null ? "null" : "not null"));
        if (locationManager == null) {
            return null;
        }

        // Providers are tried in the order GPS, network, passive, and the first cached fix found
        // wins whatever its age, so an old GPS fix is preferred to a newer network one; null comes
        // back when all three have none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Log.d("log_tag", "in getProvidersLocation LocationManager.GPS_PROVIDER=" + (location == null ? "null" : "not null"));

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.d("log_tag", "in getProvidersLocation LocationManager.NETWORK_PROVIDER=" + (location == null ? "null" : "not null"));
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                Log.d("log_tag", "in getProvidersLocation LocationManager.PASSIVE_PROVIDER=" + (location == null ? "null" : "not null"));
            }
        }
        return location;
    }

    public static void requestLocation(final LocationListener listener) {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);

        // Only enabled providers are considered. When none is enabled, provider is null and
        // nothing is requested, so the listener is never called.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            if (listener != null) {
                // A null looper sends callbacks on the calling thread's looper, so this must be
                // called from a thread that has one.
                locationManager.requestSingleUpdate(provider, listener, null);
            } else {
                // With no listener a fix is still requested, and this empty listener drops the
                // result.
                locationManager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onStatusChanged(String provider, int status,
                                                Bundle extras) {
                    }
                }, null);
            }
        }
    }
}
