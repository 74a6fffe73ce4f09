package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.calvaro.android.imaanify.qibla.Compass;
import com.calvaro.android.imaanify.qibla.LocationClient;

/**
 * Holds the qibla page's Compass and LocationClient. init(Context) creates them once; start() and
 * stop() switch the compass sensors and the location updates on and off.
 */
public class LocManager {

    private static final LocManager singleton = new LocManager();

    private Compass compass;
    private LocationClient locationClient;

    public static LocManager getInstance() {
        return singleton;
    }

    public void init(Context context) {
        synchronized (this) {
            if (compass == null) {
                compass = new Compass(context);
                locationClient = new LocationClient(context);
            }
        }
    }

    /**
     * Location updates come from the provider LocationClient chooses again on each start, so one
     * switched on later is used; without an enabled provider only the compass runs.
     */
    public void start() {
        compass.register();
        locationClient.updateProvider();
        if (locationClient.provider != null)
            locationClient.locationManager.requestLocationUpdates(locationClient.provider, 60000L, 100f, locationClient);
    }

    public void stop() {
        compass.unregister();
        locationClient.locationManager.removeUpdates(locationClient);
    }
}
