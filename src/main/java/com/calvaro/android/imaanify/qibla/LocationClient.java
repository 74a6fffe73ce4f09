/*
 * Tracks a coarse device location and publishes each accepted fix as a sticky EventLocation on the
 * default EventBus, so late subscribers still receive the latest one. updateProvider picks the
 * best enabled provider for the coarse Criteria and posts that provider's last known location. It
 * runs from the constructor and on every provider callback. onLocationChanged keeps a new fix only
 * if it beats lastLocation by age and accuracy, then posts it.
 */
package com.calvaro.android.imaanify.qibla;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.calvaro.android.imaanify.events.EventLocation;

import de.greenrobot.event.EventBus;

public class LocationClient implements LocationListener {

	public String provider;
	public final LocationManager locationManager;

	private Criteria criteria;
	private Location lastLocation;
	private boolean hasProvider;
    
    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        updateProvider();
    }

    private static void postLocation(Location location) {
    	EventBus.getDefault().postSticky(new EventLocation(location));
    }

    public final void updateProvider() {
        provider = locationManager.getBestProvider(criteria, true);
        if(provider != null) {
            // getLastKnownLocation can return null. That null becomes lastLocation and is posted,
            // after which the next fix is accepted without checks.
            lastLocation = locationManager.getLastKnownLocation(provider);
            hasProvider = true;
            postLocation(lastLocation);
        } else {
            hasProvider = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new location is always better than no location
        boolean isBetterLocation = true;
        Location currentBestLocation = lastLocation;
        if (currentBestLocation != null) {
            // Check whether the new location fix is newer or older (two minutes threshold)
            long timeDelta = location.getTime() - currentBestLocation.getTime();

            // 120000 ms is two minutes. A fix more than two minutes newer always replaces the old
            // one, and one more than two minutes older is always rejected.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            if (!isSignificantlyNewer) {
                if (isSignificantlyOlder) {
                    isBetterLocation = false;
                } else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    // The cast truncates toward zero, so an accuracy difference under one metre,
                    // such as 0.6, counts as neither more nor less accurate.
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    String newProvider = location.getProvider();
                    String oldProvider = currentBestLocation.getProvider();
                    // Example: take a fix 30 s newer that reports 150 m against the old fix's 20
                    // m, giving accuracyDelta 130. It is less accurate but by no more than 200, so
                    // it is accepted if it comes from the same provider. From a different provider
                    // it is rejected.
                    boolean isFromSameProvider = newProvider == null ? oldProvider == null : newProvider.equals(oldProvider);

                    // Determine location quality
                    isBetterLocation = isMoreAccurate
                    			|| isNewer && !isLessAccurate
                    			|| isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
                }
            }
        }
        if(isBetterLocation) {
            lastLocation = location;
            postLocation(lastLocation);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Each provider callback re-runs updateProvider, which replaces lastLocation with the
        // chosen provider's last known fix without the age and accuracy checks.
        updateProvider();
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateProvider();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
        updateProvider();
    }

}
