package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

// Stands in for Play services' LocationServices entry point.
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
