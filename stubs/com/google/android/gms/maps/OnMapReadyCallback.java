package com.google.android.gms.maps;

// Stands in for the Maps SDK's map-ready callback.
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
