/*
 * Reads and deletes the geofence log kept under the app's internal files directory. Every method
 * resolves the same path, the internal files directory plus "/geofence_logs", through a fresh
 * Storage helper on each call.
 */
package com.lordemex.helper;

import android.content.Context;

public class GeofenceLogs {

    /**
     * @return File contents or null if no stored log.
     */
    public static String getGeofenceLogContents(Context context) {
        com.snatik.storage.Storage fileHelper = new com.snatik.storage.Storage(context);
        String logFile = fileHelper.getInternalFilesDirectory() + "/geofence_logs";
        // Returns null rather than an empty string when nothing has been logged yet.
        if (fileHelper.isFileExist(logFile)) {
            return fileHelper.readTextFile(logFile);
        } else {
            return null;
        }
    }

    public static String getGeofenceLogDirectory(Context context) {
        return new com.snatik.storage.Storage(context).getInternalFilesDirectory() + "/geofence_logs";
    }

    public static void clearGeofenceLogs(Context context) {
        com.snatik.storage.Storage fileHelper = new com.snatik.storage.Storage(context);
        fileHelper.deleteDirectory(getGeofenceLogDirectory(context));
    }

}
