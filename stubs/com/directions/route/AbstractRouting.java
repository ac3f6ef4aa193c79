package com.directions.route;

// Stands in for the directions library's routing base: the travel modes a route can be asked for.
public abstract class AbstractRouting {
    public enum TravelMode {
        BIKING, DRIVING, WALKING, TRANSIT
    }
}
