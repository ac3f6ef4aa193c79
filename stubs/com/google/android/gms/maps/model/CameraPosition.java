package com.google.android.gms.maps.model;

// Stands in for the Maps SDK's camera position: where the camera looks and how close.
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
