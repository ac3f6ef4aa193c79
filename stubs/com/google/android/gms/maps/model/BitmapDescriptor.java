package com.google.android.gms.maps.model;

// Stands in for the Maps SDK's marker image: the drawable resource it comes from.
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
