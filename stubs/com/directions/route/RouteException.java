package com.directions.route;

// Stands in for the directions library's routing failure.
public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
