/*
 * Static helpers for the geofence feature: checking whether location is on and permitted,
 * requesting permissions, and geocoding a place name on a background thread. Dialogs and a
 * notification send the user to system settings. showGpsNotification and cancelGpsNotification
 * share notification id 42, so the cancel removes what the post created.
 */
package com.lordemex.house.geofence;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lordemex.LordemexApplication;
import com.lordemex.house.area.GoogleMapsFragment;
import com.google.android.gms.maps.model.LatLng;
import com.phonegap.lordemex.R;

import java.io.IOException;
import java.util.List;

public class LocationUtils {

    /**
     * On KitKat and later only high-accuracy mode counts as enabled, so battery-saving or
     * device-only modes and a missing setting all return false. Before KitKat, any non-empty list
     * of allowed providers counts.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * From Android 10 both fine and background location must be granted, and on 6.0 to 9 only fine
     * location. Below 6.0 permissions are granted at install, so the check returns true.
     */
    public static boolean hasLocationPermission(Context context) {
        // For Android 10 (Q)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED));
            // For Android 6.0+ (API 23)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Requests only what is missing: background location alone when fine location is held,
     * otherwise both together. Nothing is requested when both are already granted. Request code
     * 101 is what the activity's permission-result callback receives.
     */
    public static void requestLocationPermission(Activity activity) {
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 101);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 101);
        }
    }

    /**
     * The button opens this app's details page in system settings, where permissions can be
     * changed. The message is formatted with the app name.
     */
    public static void showLocationDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);

        builder.setTitle(context.getString(R.string.house_auto_arm_title));
        builder.setMessage(String.format(context.getString(R.string.house_location_dialog_msg), context.getString(com.pedro.vlc.R.string.app_name)));

        builder.setPositiveButton(R.string.house_location_dialog_btn, (dialog, which) -> {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(i);
        });

        builder.show();
    }

    /**
     * Same dialog style, but the button opens the system location settings, for when location is
     * switched off rather than not permitted.
     */
    public static void showLocationSettingsDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);

        builder.setTitle(context.getString(R.string.location_check_title));
        builder.setMessage(String.format(context.getString(R.string.location_check_message), context.getString(com.pedro.vlc.R.string.app_name)));

        builder.setPositiveButton(R.string.location_check_positive, (dialog, which) -> {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(i);
        });

        builder.show();
    }

    /**
     * Posts a high-priority notification with sound on the geofence channel. Tapping it opens
     * location settings and auto-cancel dismisses it, and reusing id 42 makes a repeat post
     * replace the earlier one.
     */
    public static void showGpsNotification(Context context) {
        String titleText = context.getString(R.string.gps_notification_title);
        String messageText = String.format(context.getString(R.string.gps_notification_message), context.getString(com.pedro.vlc.R.string.app_name));

        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and refreshes
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LordemexApplication.geofenceChannelId)
                .setSmallIcon(R.drawable.ic_logo_vector_24)
                .setColor(context.getResources().getColor(R.color.colorOrange))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setContentTitle(titleText)
                .setContentText(messageText)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(42, builder.build());
        }
    }

    public static void cancelGpsNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(42);
        }
    }

    /**
     * The lookup runs on a new thread because Geocoder.getFromLocationName blocks. The callback is
     * therefore invoked on that worker thread, not the main thread, so UI work inside it must be
     * posted back.
     */
    public static void geocodeAddress(String place, Context c, GoogleMapsFragment.LocationCallback callback) {
        Thread thread = new Thread(() -> lookupAddress(c, place, callback));
        thread.start();
    }

    private static void lookupAddress(Context c, String s, GoogleMapsFragment.LocationCallback callback) {
        Geocoder geocoder = new Geocoder(c);
        try {
            // Asks for up to 5 matches but uses only the first. An empty or null result and an
            // IOException both report the same error code "2".
            List<Address> addressList = geocoder.getFromLocationName(s, 5);
            if (addressList == null || addressList.size() == 0) {
                callback.onLocationError("2");
            } else {
                Address location = addressList.get(0);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                callback.onLocationFound(latLng);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            callback.onLocationError("2");
        }
    }


}
