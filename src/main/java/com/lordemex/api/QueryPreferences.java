/*
 * Saves and reads the app's small persistent settings in the default SharedPreferences of a
 * Context. These settings include tokens, ids, flags, counters, map targets, per-camera upgrade
 * progress and a JSON copy of a Camera. Each public accessor forwards to one typed private helper
 * for string, int, long, boolean, float or LatLng, which writes with apply() and reads with a
 * fixed or caller-given default. Those helpers share one rule: with a null Context a write is
 * logged and dropped, and a read returns its default. Geofence log text instead goes to a file
 * through GeofenceLogs, and appends are serialised on the class lock.
 */
package com.lordemex.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lordemex.helper.GeofenceLogs;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import logging.core.AppLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All members are static and no values are cached here. The state lives only in the default
 * preferences file, so calls made with any Context of the same app read and write the same
 * entries.
 */
public class QueryPreferences {

    /**
     * These key names are public, so other classes can reach the same entries directly. The key
     * string, not the field name, identifies an entry on disk: changing a string leaves values
     * saved under the old one unreachable.
     */
    public static final String PREF_TRIGGI_A = "triggi_a";
    public static final String PREF_TRIGGI_KEY = "triggi_instance_id";
    public static final String PREF_PHILIPS_CHANNEL_ID = "philips_channel_id";
    public static final String PREF_ENECO_CHANNEL_ID = "eneco_channel_id";

    public static final String PREF_HOME_ID = "home_id";

    //Partner ids
    public static final String PREF_TRIGGI_INTEGRATION_ID = "triggi_integration_id";
    public static final String PREF_ENECO_TOON_INTEGRATION_ID = "eneco_toon_integration_id";
    public static final String PREF_CAMERA_PUSH = "camera_push";
    public static final String PREF_FINGERPRINT = "fingerprint";
    public static final String PREF_LAST_SHOWN = "last_time_shown";
    public static final String PREF_LAST_VERSION_SHOWN = "latest_version_available";
    public static final String PREF_FREEMIUM = "freemium";
    public static final String PREF_IS_DEMO = "is_demo";
    public static final String PREF_NOTIFICATIONS_QUANTITY = "notifications_quantity";
    public static final String PREF_PUSH_NOTIFICATION = "push_notifications";
    public static final String PREF_PIN_CODE = "secret";
    /**
     * Private keys are reached only through the accessors below. For example, the access token is
     * stored under the text "instanceId" even though the field is named PREF_AT.
     */
    private static final String PREF_RT_NOUGAT = "installIdSecure";
    private static final String PREF_RT = "installId";
    private static final String PREF_AT = "instanceId";
    private static final String PREF_BACKGROUND_ID = "background";
    private static final String PREF_DEVICE_ORDER = "device_order";
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_LAST_USER = "last_user";
    private static final String PREF_AUTO_ARM = "auto_arm";
    private static final String PREF_DISARM_NOTIF = "disarm_notif";
    private static final String PREF_GEOFENCE_DIALOG = "geofence_dialog";
    private static final String PREF_BATTERY_DIALOG = "battery_dialog";
    private static final String PREF_GEOFENCE_TARGET= "geofence_target";
    private static final String PREF_HOME_TARGET = "home_target";
    private static final String PREF_GEOFENCE_ZOOM= "geofence_zoom";
    private static final String PREF_GEOFENCE_ENABLED = "geofence_enabled";
    private static final String PREF_GEOFENCE_LOG = "geofence_log";
    private static final String PREF_RESIDENT_LEFT_GEOFENCE = "resident_left_geofence";

    private static final String PREF_GATEWAY_MODEL = "gateway_model";
    private static final String PREF_GATEWAY_STATUS = "gateway_status";
    private static final String PREF_SAVE_PASSWORD = "save_password";
    private static final String PREF_SET_PIN_CODE = "set_pin_code";

    /**
     * These camera keys are prefixes, and the accessors append a camera number to them. For
     * example, setRemainingSeconds(ctx, 120, "3") writes 120 under
     * "CAMERA_UPGRADE_REMAINING_SECONDS3", so each camera keeps its own entries.
     */
    private static final String CAMERA_UPDATED = "CAMERA_UPDATED";
    private static final String CAMERA_UPDATE_STEP = "CAMERA_UPDATE_STEP";
    private static final String CAMERA_UPGRADE_REMAINING_SECONDS = "CAMERA_UPGRADE_REMAINING_SECONDS";
    private static final String CAMERA_UPGRADE_CURRENT_TIME = "CAMERA_UPGRADE_CURRENT_TIME";
    private static final String CAMERA_UPGRADE_CURRENT_PROGRESS = "CAMERA_UPGRADE_CURRENT_PROGRESS";
    private static final String DEVICE_UPDATED = "DEVICE_UPDATED";
    private static final String TEMP_CAMERA = "TEMP_CAMERA";
    private static final String FORCE_REFRESH = "force_refresh";

    private static final String CURRENT_ISSUES_COUNT = "current_issues_count";
    private static final String TMP_DEVICE_UPDATED = "tmp_device_update";
    private static final String PREF_MOZAIQ_TOKEN = "mozaiq_token";
    private static final String PREF_MOZAIQ_INTEGRATION_ID = "mozaiq_integration_id";
    private static final String PREF_MOZAIQ_KEY = "mozaiq_key";
    private static final String PREF_MOZAIQ_SUNSET_TIME = "mozaiq_sunset_time";
    private static final String PREF_MOZAIQ_SUNRISE_TIME = "mozaiq_sunrise_time";
    private static final String PREF_CURRENT_USER_ID = "current_user_id";
    private static final String PREF_CURRENT_USER_OBJECT = "current_user_object";
    private static final String SETTINGS_LANG_CHANGED = "settings_lang_changed";
    private static final String MAIN_LANG_CHANGED = "main_lang_changed";
    private static final String PREF_INTRO_SHOWN = "intro_shown";
    private static String PREF_RESIDENT_LAST_SHOWN = "resident_last_shown";

    private static final String DASHBOARD_REQUIRE_UPDATE = "dashboard_require_update";

    /**
     * Stores the value as given. Passing null to putString removes the entry, so
     * getStoredRefreshToken then falls back to its null default.
     */
    public static void setStoredRefreshToken(Context context, String storedQuery) {
        setString(context,PREF_RT,storedQuery);
    }

    public static String getStoredRefreshToken(Context context) {
        return getString(context,PREF_RT, null);
    }

    public static void setStoredAccessToken(Context context, String storedQuery) {
        setString(context,PREF_AT,storedQuery);
    }

    public static String getStoredAccessToken(Context context) {
        return getString(context,PREF_AT, null);
    }

    /**
     * Uses a different key from setStoredRefreshToken, so the two stored values are independent
     * and writing one never changes the other.
     */
    public static void setStoredRefreshTokenSecure(Context context, String storedQuery) {
        setString(context,PREF_RT_NOUGAT,storedQuery);
    }

    public static String getStoredRefreshTokenSecure(Context context) {
        return getString(context,PREF_RT_NOUGAT, null);
    }

    /**
     * Stored as a typed int, so reading this key with any getter other than getInt would fail with
     * a type mismatch.
     */
    public static void setStoredBackgroundId(Context context, int storedQuery) { setInt(context,PREF_BACKGROUND_ID,storedQuery); }

    public static void setGatewayModel(Context context, int storedQuery) { setInt(context,PREF_GATEWAY_MODEL,storedQuery); }
    public static void setGatewayStatus(Context context, boolean storedQuery) { setBoolean(context,PREF_GATEWAY_STATUS,storedQuery); }

    /**
     * Returns -1 when no background id was ever stored, and also when the Context is null.
     */
    public static int getStoredBackgroundId(Context context) {
        return getInt(context,PREF_BACKGROUND_ID, -1);
    }

    /**
     * The model reads 0 until setGatewayModel stores a value. The status below defaults to true,
     * so it reads as true before the first setGatewayStatus call.
     */
    public static int getStoredGatewayModel(Context context) {
        return getInt(context,PREF_GATEWAY_MODEL, 0);
    }
    public static boolean getGatewayStatus(Context context) {
        return getBoolean(context,PREF_GATEWAY_STATUS,true);
    }

    /**
     * The order is kept as one opaque string; this class neither splits nor checks it.
     */
    public static void setStoredDeviceOrder(Context context, String order) { setString(context,PREF_DEVICE_ORDER,order); }

    public static String getStoredDeviceOrder(Context context) {
        return getString(context,PREF_DEVICE_ORDER, null);
    }

    public static void setStoredLanguage(Context context, String storedQuery) {
        setString(context,PREF_LANGUAGE,storedQuery);
    }

    public static String getStoredLanguage(Context context) {
        return getString(context,PREF_LANGUAGE, null);
    }

    /**
     * The settings flag and the main-screen flag are separate entries, both defaulting to false,
     * so clearing one leaves the other as it was.
     */
    public static void setSettingsLanguageChanged(Context context, boolean value) {
        setBoolean(context,SETTINGS_LANG_CHANGED, value);
    }

    public static boolean getSettingsLanguageChanged(Context context) {
        return getBoolean(context, SETTINGS_LANG_CHANGED, false);
    }

    /**
     * A plain boolean flag: it stays true until someone stores false, because reading it does not
     * reset it.
     */
    public static void setDashboardRequireUpdate(Context context, boolean value) {
        setBoolean(context,DASHBOARD_REQUIRE_UPDATE, value);
    }

    public static boolean getDashboardRequireUpdate(Context context) {
        return getBoolean(context, DASHBOARD_REQUIRE_UPDATE, false);
    }

    public static void setMainLanguageChanged(Context context, boolean value) {
        setBoolean(context,MAIN_LANG_CHANGED, value);
    }

    public static boolean getMainLanguageChanged(Context context) {
        return getBoolean(context, MAIN_LANG_CHANGED, false);
    }

    public static void setIntroShown(Context context, boolean value) {
        setBoolean(context,PREF_INTRO_SHOWN, value);
    }

    public static boolean getIntroShown(Context context) {
        return getBoolean(context, PREF_INTRO_SHOWN, false);
    }

    /**
     * The name is stored as given. getLastUser reads it through the two-argument getString, so a
     * missing name comes back as "".
     */
    public static void setLastUser(Context context, String username) {
        setString(context,PREF_LAST_USER, username);
    }

    /**
     * Uses the two-argument getString, so an unset id returns an empty string, not null.
     * getCurrentUser, getLastUser, getPushNotifications and getCamUpgradStep behave the same way.
     */
    public static String getCurrentUserId(Context context) {
        return getString(context,PREF_CURRENT_USER_ID);
    }

    public static void setCurrentUserId(Context context, String id) {
        setString(context,PREF_CURRENT_USER_ID, id);
    }

    /**
     * The whole user is kept as one string value; this class never parses it.
     */
    public static void setCurrentUser(Context context, String currentUser) {
        setString(context,PREF_CURRENT_USER_OBJECT, currentUser);
    }

    public static String getCurrentUser(Context context){
        return getString(context,PREF_CURRENT_USER_OBJECT);
    }

    public static String getLastUser(Context context){
        return getString(context, PREF_LAST_USER);
    }

    /**
     * Returns 933 until setLastVersion stores a value, and also whenever the Context is null.
     */
    public static int getLastVersion(Context context){
        return getInt(context, PREF_LAST_VERSION_SHOWN, 933);
    }

    public static void setLastVersion(Context context,int version){
        setInt(context,PREF_LAST_VERSION_SHOWN, version);
    }

    public static int getNotificationsQuantity(Context context){
        return getInt(context, PREF_NOTIFICATIONS_QUANTITY, 0);
    }

    public static void setNotificationsQuantity(Context context,int version){
        setInt(context,PREF_NOTIFICATIONS_QUANTITY, version);
    }

    /**
     * Returns 0 when no time was stored or the Context is null.
     */
    public static long getLastTimeShown(Context context){
        return getLong(context, PREF_LAST_SHOWN, 0);
    }

    public static void setLastTimeShown(Context context,long time){
        setLong(context,PREF_LAST_SHOWN, time);
    }

    /**
     * The JSON text is stored unparsed; callers must parse what getPushNotifications returns.
     */
    public static void setPushNotifications(Context context, String json) {
        setString(context,PREF_PUSH_NOTIFICATION, json);
    }

    public static String getPushNotifications(Context context) {
        return getString(context,PREF_PUSH_NOTIFICATION);
    }

    public static void setFreemium(Context context, boolean storedQuery) {
        setBoolean(context,PREF_FREEMIUM,storedQuery);
    }

    /**
     * Defaults to false, so it reads as not freemium until setFreemium(ctx, true) is called.
     */
    public static boolean isFreemium(Context context) {
        return getBoolean(context,PREF_FREEMIUM, false);
    }

    public static void setStoredTriggiToken(Context context, String storedQuery) {
        setString(context,PREF_TRIGGI_A, storedQuery);
    }

    public static String getStoredTriggiToken(Context context) {
        return getString(context,PREF_TRIGGI_A, null);
    }

    /**
     * Stored as a string and read back with a null default, so an unset home id is null rather
     * than "".
     */
    public static void setStoredHomeId(Context context, String storedQuery) { setString(context,PREF_HOME_ID, storedQuery); }

    public static String getStoredHomeId(Context context) {
        return getString(context,PREF_HOME_ID, null);
    }

    public static void setTriggiPartnerKey(Context context, String key) { setString(context,PREF_TRIGGI_KEY, key); }

    public static String getTriggPartnerKey(Context context) {
        return getString(context,PREF_TRIGGI_KEY, null);
    }

    public static void setPhilipsChannelId(Context context, String urlParams) { setString(context,PREF_PHILIPS_CHANNEL_ID, urlParams); }

    public static String getPhilipsChannelId(Context context) {
        return getString(context, PREF_PHILIPS_CHANNEL_ID, null);
    }

    public static void setEnecoChannelId(Context context, String urlParams) { setString(context,PREF_ENECO_CHANNEL_ID, urlParams); }

    public static String getEnecoChannelId(Context context) {
        return getString(context, PREF_ENECO_CHANNEL_ID, null);
    }


    /**
     * Returns 0 when no id was stored; the same holds for the integration id getter below.
     */
    public static int getPhilipsIntegrationId(Context context) { return getInt(context, PREF_TRIGGI_INTEGRATION_ID, 0); }

    public static void setPhilipsIntegrationId(Context context, int id) {
        setInt(context, PREF_TRIGGI_INTEGRATION_ID, id);
    }

    public static int getEnecoToonIntegrationId(Context context) { return getInt(context, PREF_ENECO_TOON_INTEGRATION_ID, 0); }

    public static void setEnecoToonIntegrationId(Context context, int id) {
        setInt(context, PREF_ENECO_TOON_INTEGRATION_ID, id);
    }

    public static void setIsDemo(Context context, boolean demo) { setBoolean(context, PREF_IS_DEMO, demo);}

    public static boolean isDemo(Context context) { return getBoolean(context, PREF_IS_DEMO, false);}

    public static void setPinCode(Context context, String pin){ setString(context, PREF_PIN_CODE, pin);}

    public static String getPinCode(Context context) { return getString(context, PREF_PIN_CODE, null);}

    public static void setCameraPushEnabled(Context context, boolean enabled) { setBoolean(context, PREF_CAMERA_PUSH, enabled);}

    /**
     * Defaults to true, so camera push reads as enabled until setCameraPushEnabled(ctx, false) is
     * stored.
     */
    public static boolean isCameraPushEnabled(Context context) { return getBoolean(context, PREF_CAMERA_PUSH, true);}

    public static void setFingerprintEnabled(Context context, boolean enabled) { setBoolean(context, PREF_FINGERPRINT, enabled);}

    public static boolean isFingerprintEnabled(Context context) { return getBoolean(context, PREF_FINGERPRINT, false);}

    public static void setAutoArmEnabled(Context context, boolean enabled) { setBoolean(context, PREF_AUTO_ARM, enabled);}

    public static boolean isAutoArmEnabled(Context context) { return getBoolean(context, PREF_AUTO_ARM, false);}

    public static void setDisarmNotifEnabled(Context context, boolean enabled) { setBoolean(context, PREF_DISARM_NOTIF, enabled);}

    public static boolean isDisarmNotifEnabled(Context context) { return getBoolean(context, PREF_DISARM_NOTIF, false);}

    public static void setGeofenceDialogShow(Context context, boolean show) { setBoolean(context, PREF_GEOFENCE_DIALOG, show);}

    /**
     * Both dialog flags default to true, so each dialog reads as due until its setter stores
     * false.
     */
    public static boolean shouldGeofenceDialogShow(Context context) { return getBoolean(context, PREF_GEOFENCE_DIALOG, true);}

    public static void setBatteryDialogShow(Context context, boolean show) { setBoolean(context, PREF_BATTERY_DIALOG, show);}

    public static boolean shouldBatteryDialogShow(Context context) { return getBoolean(context, PREF_BATTERY_DIALOG, true);}

    /**
     * The point is turned into one "latitude;longitude" string by setLatLng. Passing null removes
     * the stored target.
     */
    public static void setGeofenceTarget(Context context, LatLng latLng) {  setLatLng(context, PREF_GEOFENCE_TARGET, latLng); }

    /**
     * Calls getLatLng with a null default. A target that was never set, or was cleared with null,
     * therefore comes back as null.
     */
    public static LatLng getStoredGeofenceTarget(Context context) { return getLatLng(context, PREF_GEOFENCE_TARGET, null); }

    public static void setHomeTarget(Context context, LatLng latLng) {  setLatLng(context, PREF_HOME_TARGET, latLng); }

    public static LatLng getStoredHomeTarget(Context context) { return getLatLng(context, PREF_HOME_TARGET, null); }

    public static void setGeofenceZoom(Context context, float zoom) {  setFloat(context, PREF_GEOFENCE_ZOOM, zoom); }

    /**
     * Returns 0.0f when no zoom was saved or the Context is null.
     */
    public static float getStoredGeofenceZoom(Context context) { return getFloat(context, PREF_GEOFENCE_ZOOM, 0.0f); }

    public static void setGeofenceEnabled(Context context, boolean value) { setBoolean(context, PREF_GEOFENCE_ENABLED, value);}

    public static boolean isGeofenceEnabled(Context context) { return getBoolean(context, PREF_GEOFENCE_ENABLED, false);}

    public static void setResidentLeftGeofence(Context context, boolean leaveGeofence) { setBoolean(context, PREF_RESIDENT_LEFT_GEOFENCE, leaveGeofence);}

    /**
     * Defaults to false until setResidentLeftGeofence stores true.
     */
    public static boolean didResidentLeaveGeofence(Context context) { return getBoolean(context, PREF_RESIDENT_LEFT_GEOFENCE, false);}

    /**
     * Every typed setter follows this shape. With a usable Context, the value goes through an
     * Editor and apply(), which updates the in-memory preferences at once and writes to disk in
     * the background, so a later getter in the same process already sees it. Otherwise the key is
     * logged and the value is not kept.
     */
    private static void setString(Context context, String key, String value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(key, value).apply();
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    /**
     * With a null Context the caller's default comes back unchanged and storage is not touched.
     */
    private static String getString(Context context, String key, String value){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getString(key, value);
        else return value;
    }

    /**
     * Fixes the default at "". A missing key and a null Context both give an empty string, so
     * callers of this overload can test isEmpty() instead of null.
     */
    private static String getString(Context context, String key){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        else return "";
    }

    /**
     * Ints, longs, booleans and floats are stored with their own types, unlike the string forms
     * used for LatLng and Camera.
     */
    private static void setInt(Context context, String key, int value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt(key, value).apply();
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    /**
     * SharedPreferences throws ClassCastException when a key holds a value of another type. Each
     * key must therefore keep using one type across this class and its callers.
     */
    private static int getInt(Context context, String key, int value){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, value);
        else return value;
    }

    private static void setLong(Context context, String key, long value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong(key, value).apply();
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    private static long getLong(Context context, String key, long value){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, value);
        else return value;
    }

    private static void setBoolean(Context context, String key, boolean value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(key, value).apply();
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    private static boolean getBoolean(Context context, String key, boolean value){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, value);
        else return value;
    }

    /**
     * Floats round-trip exactly because the value is stored as a float and never converted to
     * text.
     */
    private static void setFloat(Context context, String key, float value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putFloat(key, value).apply();
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    private static float getFloat(Context context, String key, float value){
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, value);
        else return value;
    }

    // Stored as "latitude;longitude"
    private static void setLatLng(Context context, String key, LatLng value){
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            // These strings are used only in the non-null branch. When value is null, the ternary
            // gives a null Double, String.valueOf turns it into the text "null", and that text is
            // never written.
            String latitude  =   String.valueOf(value != null ? value.latitude : null);
            String longitude =   String.valueOf(value != null ? value.longitude : null);

            // Writing null removes the key, so a later getLatLng returns whatever default its
            // caller passes.
            if (value == null){
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(key, null).apply();
            } else {
                // Example: LatLng(52.5, 13.25) is saved as "52.5;13.25". Double's string form
                // always uses '.' as the decimal point, so the text parses back the same on any
                // device locale.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(key, String.format("%s;%s", latitude, longitude)).apply();
            }
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
        }
    }

    private static LatLng getLatLng(Context context, String key, LatLng value){
        if (context != null) {
            // The entry is read as a string, matching how setLatLng wrote it.
            String storedLatLng = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
            if (storedLatLng == null){
                return value;
            }

            // Splits on ';' and parses each half, so "52.5;13.25" gives latitude 52.5 and
            // longitude 13.25. Text with no ';' or a part that is not a number throws at runtime
            // instead of returning the default.
            double latitude     = Double.parseDouble(storedLatLng.split(";")[0]);
            double longitude    = Double.parseDouble(storedLatLng.split(";")[1]);
            return new LatLng(latitude, longitude);
        } else {
            AppLogger.log("QueryPreferences: Cannot store the property, context is null " + key);
            return value;
        }
    }

    public static void addGeofenceLog(Context context, String text){
        // The class lock makes concurrent calls in this process append whole lines one after
        // another instead of interleaving them.
        synchronized (QueryPreferences.class) {
            // FileWriter opened with true appends to whatever file
            // GeofenceLogs.getGeofenceLogDirectory returns. try-with-resources closes the writer,
            // which flushes the line, even when write throws.
            try (FileWriter log = new FileWriter(GeofenceLogs.getGeofenceLogDirectory(context), true)) {
                // Each entry is one line: a timestamp in yyyy-MM-dd HH:mm:ss form, a space, the
                // text, then a newline. Locale.US keeps the timestamp digits in ASCII on every
                // device.
                log.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
            } catch (IOException e) {
                AppLogger.warn("QueryPreferences: Cannot write the geofence log " + e.getMessage());
            }
        }
    }

    /**
     * Reads the log back through GeofenceLogs from its file, not from the preferences.
     */
    public static String getGeofencingLogs(Context context){
        return GeofenceLogs.getGeofenceLogContents(context);
    }

    public static void addOauthLog(Context context, String text){
    }

    /**
     * Returns null when no token was stored or the Context is null.
     */
    public static String getStoredMozaiqToken(Context context) {
        return getString(context,PREF_MOZAIQ_TOKEN,null);
    }

    public static void setStoredMozaiqToken(Context context, String token) { setString(context,PREF_MOZAIQ_TOKEN,token);
    }

    public static String getMozaiqPartnerKey(Context context) {
        return getString(context,PREF_MOZAIQ_KEY, null);
    }

    public static void setMozaiqPartnerKey(Context context, String key) { setString(context,PREF_MOZAIQ_KEY, key); }

    /**
     * Returns 0 when nothing was stored. It shares the long-typed storage path with
     * getLastTimeShown but uses its own key.
     */
    public static long getResidentLastTimeShown(Context context){
        return getLong(context, PREF_RESIDENT_LAST_SHOWN, 0);
    }

    public static void setResidentLastTimeShown(Context context, long value){
        setLong(context,PREF_RESIDENT_LAST_SHOWN, value);
    }

    /**
     * The notification id itself is the preference key, so each id gets its own entry. An id equal
     * to any other key string in this class would share that entry.
     */
    public static void setNotificationLastSeenDate(Context context,String notificationId, String date){
        setString(context,notificationId, date);
    }

    /**
     * Returns null for a notification that has no saved date.
     */
    public static String getNotificationLastSeenDate(Context context,String notificationId){
        return getString(context,notificationId,null);
    }

    public static int getMozaiqIntegrationId(Context context) { return getInt(context, PREF_MOZAIQ_INTEGRATION_ID, 0); }

    public static void setMozaiqIntegrationId(Context context, int id) {
        setInt(context, PREF_MOZAIQ_INTEGRATION_ID, id);
    }

    /**
     * Passing "" makes this behave like the two-argument getString: a missing count or a null
     * Context gives an empty string. The count is stored as text, not as an int.
     */
    public static String getCurrentIssuesCount(Context context) { return getString(context, CURRENT_ISSUES_COUNT, ""); }

    public static void setCurrentIssuesCount(Context context, String type) {
        setString(context, CURRENT_ISSUES_COUNT, type);
    }

    /**
     * The caller supplies the default, which is returned both when no time is stored and when the
     * Context is null. The sunrise getter below works the same way.
     */
    public static String getMozaiqSunsetTime(Context context,String defaultValue) {
        return getString(context, PREF_MOZAIQ_SUNSET_TIME, defaultValue);
    }

    public static void setMozaiqSunsetTime(Context context, String type) {
        setString(context, PREF_MOZAIQ_SUNSET_TIME, type);
    }

    public static String getMozaiqSunriseTime(Context context,String defaultValue) {
        return getString(context, PREF_MOZAIQ_SUNRISE_TIME, defaultValue);
    }

    public static void setMozaiqSunriseTime(Context context, String type) {
        setString(context, PREF_MOZAIQ_SUNRISE_TIME, type);
    }

    public static void setRemainingSeconds(Context context, int remainingSeconds, String number){
        setInt(context,CAMERA_UPGRADE_REMAINING_SECONDS+number, remainingSeconds);
    }

    /**
     * A camera number that was never written reads as 0.
     */
    public static int getRemainingSeconds(Context context, String number){
        return getInt(context, CAMERA_UPGRADE_REMAINING_SECONDS+number, 0);
    }

    public static void setCurrentProgress(Context context, int progress, String number){
        setInt(context,CAMERA_UPGRADE_CURRENT_PROGRESS+number, progress);
    }

    /**
     * Returns 0 until setCurrentProgress stores a value for this camera number.
     */
    public static int getCurrentProgress(Context context, String number){
        return getInt(context, CAMERA_UPGRADE_CURRENT_PROGRESS+number, 0);
    }

    /**
     * Kept per camera number. A missing entry reads as false.
     */
    public static void setCamUpdated(Context context, boolean result, String number){
        setBoolean(context,CAMERA_UPDATED+number, result);
    }

    public static boolean getCamUpdated(Context context, String number){
        return getBoolean(context, CAMERA_UPDATED+number, false);
    }

    /**
     * The step is stored per camera. getCamUpgradStep uses the two-argument getString, so an
     * unknown camera gives "".
     */
    public static void setCamUpgradeStep(Context context, String step, String number){
        setString(context,CAMERA_UPDATE_STEP+number, step);
    }

    public static String getCamUpgradStep(Context context, String number){
        return getString(context, CAMERA_UPDATE_STEP+number);
    }

    /**
     * Defaults to false. The flag stays set until someone stores false.
     */
    public static void setForceRefresh(Context context, boolean refresh){
        setBoolean(context,FORCE_REFRESH, refresh);
    }

    public static boolean getForceRefresh(Context context){
        return getBoolean(context, FORCE_REFRESH, false);
    }

    /**
     * Saved as a long per camera. getUpgradeTime boxes getLong's primitive result, so it returns
     * 0L, never null, when nothing is stored.
     */
    public static void saveUpgradeTime(Context context, long time, String number){
        setLong(context,CAMERA_UPGRADE_CURRENT_TIME+number, time);
    }

    public static Long getUpgradeTime(Context context, String number){
        return getLong(context, CAMERA_UPGRADE_CURRENT_TIME+number, 0);
    }

    /**
     * Writes DEVICE_UPDATED, the same key that getTmpDeviceUpdated reads. This flag is single and
     * not per camera.
     */
    public static void setTempDeviceUpdated(Context context, boolean updated) {
        setBoolean(context, DEVICE_UPDATED, updated);
    }

    public static boolean getTmpDeviceUpdated(Context context) {
        return getBoolean(context, DEVICE_UPDATED, false);
    }

    /**
     * The Camera is turned into JSON with a new Gson instance on each call and stored as one
     * string. A null camera becomes the JSON text "null".
     */
    public static void setTempCamera(Context context, Camera camera) {
        String cameraJSON = new Gson().toJson(camera);
        setString(context, TEMP_CAMERA, cameraJSON);
    }

    public static Camera getTempCamera(Context context) {
        // Reads through the two-argument getString, so when nothing is stored Gson receives "" and
        // returns null. Stored JSON "null" also yields null. Gson fills fields by name, so
        // renaming a Camera field leaves that value unset when reading old JSON.
        return new Gson().fromJson(getString(context, TEMP_CAMERA), Camera.class);
    }

}
