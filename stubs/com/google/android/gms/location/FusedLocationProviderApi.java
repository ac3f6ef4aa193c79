package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stands in for Play services' fused location provider: it reads and follows the device's
// LocationManager (GPS and network providers), so a location set on the device reaches the app.
public class FusedLocationProviderApi {
    private static final String[] LAST_KNOWN = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};
    private static final String[] UPDATES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last-known location of the providers the device has, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        List<String> present = manager.getAllProviders();
        Location newest = null;
        for (String provider : LAST_KNOWN) {
            Location location = present.contains(provider) ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Delivers the GPS and network providers' updates to the listener on the main thread; a second
     * call for the same listener replaces the first.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener forwarder = forwarders.get(listener);
        if (forwarder == null) {
            forwarder = listener::onLocationChanged;
            forwarders.put(listener, forwarder);
        }
        List<String> present = manager.getAllProviders();
        for (String provider : UPDATES) {
            if (present.contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
