package com.lordemex.helper;

import android.content.Context;

/**
 * Reading and clearing both use one path under the helper's base directory.
 */
public class GeofenceLogs {

    /**
     * @return File contents or null if no stored log.
     */
    public static String getGeofenceLogContents(Context context) {
        com.f.a.b_2 fileHelper = new com.f.a.b_2(context);
        String logFile = fileHelper.a() + "/geofence_logs";
        // When no log is stored, the result is null rather than an empty string.
        if (fileHelper.b(logFile)) {
            return fileHelper.d(logFile);
        } else {
            return null;
        }
    }

    public static String getGeofenceLogDirectory(Context context) {
        return new com.f.a.b_2(context).a() + "/geofence_logs";
    }

    public static void clearGeofenceLogs(Context context) {
        com.f.a.b_2 fileHelper = new com.f.a.b_2(context);
        fileHelper.a(getGeofenceLogDirectory(context));
    }

}
