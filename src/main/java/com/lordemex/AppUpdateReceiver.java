/*
 * Writes two geofence log entries on every broadcast it receives, starts GeofenceService when
 * auto-arm is enabled, and then clears the geofence logs. The service is started as a foreground
 * service on Android O and later, and as a plain service before that.
 */
package com.lordemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lordemex.api.QueryPreferences;
import com.lordemex.helper.GeofenceLogs;
import com.lordemex.house.geofence.GeofenceService;
import logging.core.AppLogger;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("AppUpdate: OnReceive called");

        QueryPreferences.addGeofenceLog(context,"AppUpdate: OnReceive called");

        // The intent's own action is never read, so every broadcast delivered here is logged and
        // handled the same way.
        String action = "APP_UPDATE";

        QueryPreferences.addGeofenceLog(context, action);

        if(QueryPreferences.isAutoArmEnabled(context)) {
            QueryPreferences.addGeofenceLog(context, "Starting Geofence service from reinstall ...");

            Intent geofenceServiceIntent = new Intent(context, GeofenceService.class);
            // From Android O on, a started foreground service must call startForeground soon after
            // it starts, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(geofenceServiceIntent);
            } else {
                context.startService(geofenceServiceIntent);
            }
        }

        GeofenceLogs.clearGeofenceLogs(context);

    }


}
