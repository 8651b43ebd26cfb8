/*
 * Forwards location provider changes to a GpsStateListener and writes each change to AppLogger and
 * the geofence log in QueryPreferences. On a PROVIDERS_CHANGED broadcast it asks
 * LocationUtils.isLocationEnabled and calls onGpsEnabled or onGpsDisabled to match. Broadcasts
 * with other actions or a null action are ignored.
 */
package com.lordemex.house.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordemex.api.QueryPreferences;

import logging.core.AppLogger;

public class GpsStateReceiver extends BroadcastReceiver {

    private GpsStateListener listener;

    public interface GpsStateListener {
        void onGpsEnabled();
        void onGpsDisabled();
    }

    /**
     * The listener is stored as given and called without a check in onReceive, so it must be
     * non-null when a provider change arrives.
     */
    public GpsStateReceiver(GpsStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null){
            return;
        }

        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            // Make an action or refresh an already managed state.
            if (LocationUtils.isLocationEnabled(context)) {
                AppLogger.log("GPS turned on");

                QueryPreferences.addGeofenceLog(context, "GPS turned on");

                listener.onGpsEnabled();


            } else {
                AppLogger.log("GPS turned off");

                QueryPreferences.addGeofenceLog(context, "GPS turned off");
                listener.onGpsDisabled();
            }
        }
    }
}
