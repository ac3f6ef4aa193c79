package com.garrazo.quickserve;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.firebase.geofire.GeoFire;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Runs while the app does; when the user removes the app from the recent tasks, the signed-in
 * provider leaves Service_Providers_Available.
 */
public class OnAppKilled extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            new GeoFire(FirebaseDatabase.getInstance().getReference("Service_Providers_Available")).removeLocation(userId);
        }
        stopSelf();
    }
}
