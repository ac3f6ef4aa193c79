package com.directions.route;

import java.util.ArrayList;

// Stands in for the directions library's routing callbacks.
public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
