package pl.jalnenor.claritine.claritineallergy.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks Android's location service for one fix: startLocationUpdates listens on every enabled
 * provider, and the first location that arrives stops the updates and goes to the callback. Must
 * be started on a thread with a Looper (the main thread); needs the location permission.
 */
public class LocationProvider implements LocationListener {

    private final LocationManager locationManager;
    private final LocationCallback callback;

    public LocationProvider(Context context, LocationCallback callback) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    public void startLocationUpdates() {
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        stopLocationUpdates();
        callback.onLocationReceived(location);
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
}
