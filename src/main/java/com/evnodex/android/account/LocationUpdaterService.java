/*
 * Once started, the service registers one logging listener with the system location manager for
 * every provider that is enabled when it is created. Once stopped, it removes that listener, which
 * cancels all of those requests together. No fix is stored or passed on here; only the requests
 * themselves matter. A provider enabled after onCreate is not asked until the service is created
 * again.
 */
package com.evnodex.android.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps location updates coming from the enabled providers while it runs, so the last known
 * position that the directions, distance and map pages read stays fresh.
 */
public class LocationUpdaterService extends Service {

    private static final String TAG = "LocationUpdaterService";
    /**
     * Minimum gap in milliseconds (one minute) and minimum movement in metres, applied to every
     * provider's request.
     */
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 50;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "Location: " + location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Log.i(TAG, "Requesting updates from: " + provider);
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, locationListener);
        }
    }

    @Override
    public void onDestroy() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates needs the very listener object that onCreate registered, which is why it
        // is a single field and not one per provider.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }
}
