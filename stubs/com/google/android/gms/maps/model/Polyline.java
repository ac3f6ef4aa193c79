package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Stands in for the Maps SDK's polyline: one entry in its map's polyline list.
public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline; map is that map's polyline list. */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        map.remove(this);
    }
}
