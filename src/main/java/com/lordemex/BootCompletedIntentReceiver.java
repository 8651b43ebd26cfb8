/*
 * Starts GeofenceService after the device finishes booting, but only when auto-arm is enabled, and
 * marks that start as coming from boot. Every call adds a log entry first; other broadcast actions
 * stop after that entry.
 */
package com.lordemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lordemex.api.QueryPreferences;
import com.lordemex.house.geofence.GeofenceService;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        QueryPreferences.addGeofenceLog(context,"BootCompleted: OnReceive called");

        String action = intent.getAction();

        // A constant-first equals means a null action simply fails the check.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)){

            QueryPreferences.addGeofenceLog(context, "BOOT_COMPLETED");

            if(QueryPreferences.isAutoArmEnabled(context)) {

                QueryPreferences.addGeofenceLog(context, "Starting Geofence service from reboot ...");

                Intent geofenceServiceIntent = new Intent(context, GeofenceService.class);
                // The service reads this flag under the key "service_started_from_boot"; reinstall
                // starts in AppUpdateReceiver do not set it.
                geofenceServiceIntent.putExtra("service_started_from_boot", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(geofenceServiceIntent);
                } else {
                    context.startService(geofenceServiceIntent);
                }
            }
        }
    }
}
