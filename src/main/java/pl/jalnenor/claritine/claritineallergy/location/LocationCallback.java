package pl.jalnenor.claritine.claritineallergy.location;

import android.location.Location;

/**
 * Receives the location found by LocationProvider.
 */
public interface LocationCallback {

    void onLocationReceived(Location location);
}
