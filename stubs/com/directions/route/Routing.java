package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stands in for the directions library's Routing, which asks a directions web service for a route:
// with no service to ask, the one route it reports runs straight through the waypoints in order.
public class Routing extends AbstractRouting {
    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    private Routing(RoutingListener listener, List<LatLng> waypoints) {
        this.listener = listener;
        this.waypoints = waypoints;
    }

    /** Calls onRoutingStart now, then posts the outcome to the main thread. */
    public void execute(Void... params) {
        listener.onRoutingStart();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (waypoints.size() < 2) {
                listener.onRoutingFailure(new RouteException("At least two waypoints are needed"));
                return;
            }
            ArrayList<Route> routes = new ArrayList<>();
            routes.add(new Route(waypoints));
            listener.onRoutingSuccess(routes, 0);
        });
    }

    /** Key, travel mode and alternatives would go to the web service; the stand-in ignores them. */
    public static class Builder {
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        public Builder key(String key) {
            return this;
        }

        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Routing build() {
            return new Routing(listener, waypoints);
        }
    }
}
