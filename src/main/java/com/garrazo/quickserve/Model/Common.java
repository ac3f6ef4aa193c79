package com.garrazo.quickserve.Model;

import android.location.Location;

/**
 * Values shared between screens.
 */
public class Common {
    /**
     * The service provider's last known location, kept by ServiceProviderMapFragment.
     */
    public static Location serviceProviderLastLoc;
}
