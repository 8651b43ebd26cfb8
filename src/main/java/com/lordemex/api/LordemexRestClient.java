/*
 * Wraps every backend call of the app behind one lazily created instance that shares a static
 * AsyncHttpClient, and also caches the account's dashboard devices, cameras, plugs, thermostats
 * and contacts for the screens. Each public request method builds a URL from BASE_URL plus a path
 * constant and hands it to perform, securePut, securePost or secureGetBinary. Those helpers read
 * the encrypted access token from preferences, attach it and a version header, and on a 401 call
 * authenticate to trade the stored refresh token for new tokens and replay the request. Repeated
 * refresh failures end in AppUtils.logOutEverywhere. Device lists fed through addCameras,
 * addSmartPlugs, addThermoStats, addAccesoies and checkGateway collect problem ids in
 * deviceIssues, which setDeviceIssues then persists and clears.
 */
package com.lordemex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lordemex.AppUtils;
import com.lordemex.CryptoUtils;
import com.lordemex.LordemexApplication;
import com.lordemex.SingleFragmentDrawerActivity;
import com.lordemex.alarm.AlarmControl.AlarmState;
import com.lordemex.api.jackson.CustomObjectMapper;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.devices.DeviceType;
import com.lordemex.dto.account.GeneralHomeDetailsDto;
import com.lordemex.dto.alarm.AlarmStatusInformation;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.dto.integration.HomePartnerDto;
import com.lordemex.dto.push.PushClientDTO;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.house.geofence.GeofenceManager;
import com.lordemex.model.Accessories;
import com.lordemex.model.Accessory;
import com.lordemex.residents.Resident;
import com.lordemex.worksWith.menu.IntegrationType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.phonegap.lordemex.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;

import timber.log.Timber;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the token response, cached device data and the in-flight request
 * map, while the HTTP client itself is static, so headers, cookies and timeouts set on it apply to
 * every instance and every request method below.
 */
public class LordemexRestClient {

    private static final String TAG = LordemexRestClient.class.getSimpleName();
    /**
     * Read once when the class loads; setting the lordemex.base.url system property before first
     * use redirects all requests. Path constants are appended with plain concatenation, so the
     * value is expected to end with a slash.
     */
    private static final String BASE_URL = System.getProperty("lordemex.base.url", "https://api.homealarm.example/");

    /**
     * The three MODE strings name thermostat modes; MODE_SET_POINT is the same text
     * changeThermostatTemperature writes into a cached thermostat after a temperature change.
     */
    public static final String MODE_SET_POINT = "setpointTemperature";
    public static final String MODE_COMFORT = "comfortTemperature";
    public static final String MODE_ECO = "ecoTemperature";
    /**
     * Milliseconds, so 30 * 1000 gives a 30 second timeout, applied to the shared client in the
     * constructor.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;


    public static final String FIREBASE_EMAIL = "keepaccount@homealarm.example";
    public static final String FIREBASE_PASSWORD = "FIREBASE_PASSWORD_PLACEHOLDER";
    /**
     * Token endpoint shared by the refresh-token grant in authenticateByToken and the password
     * grant in authenticateByPassword.
     */
    private static final String URL_OAUTH = "homeOauth/oauth/token";


    private static final String URL_CHECK_SECURE = "homeOauth/secure/";
    private static final String URL_ALARM_SECURE = "homeOauth/secure/v1/alarmsystem/";
    private static final String URL_HOME_DETAILS = "homeOauth/secure/v1/alarmsystem/home-details";
    private static final String URL_CHECK_ACCOUNT_TYPE_SECURE = "/homeOauth/secure/v1/alarmsystem/account-type";
    private static final String URL_CONFIRMATION_BEEP_SECURE = "homeOauth/secure/v1/gateway/fullArmSound";
    private static final String URL_CURRENT_RESIDENT_SECURE = "/homeOauth/secure/v1/resident/basic/current";
    private static final String URL_DELAYS_SECURE = "homeOauth/secure/v1/gateway/delay";
    private static final String URL_ACCOUNT_STATUS = "homeOauth/secure/v1/alarmsystem/account/";
    private static final String URL_CAMERA_SECURE = "homeOauth/secure/v1/camera/";
    /**
     * Filled by setCameraInfrared with the camera id first and the infrared mode second.
     */
    private static final String URL_CAMERA_INFRARED = "homeOauth/secure/v1/camera/%s/infrared/%s";
    private static final String URL_CAMERA_ADVANCED_SENSITIVITY = "homeOauth/secure/v1/camera/%s/advancedsensitivity";
    private static final String URL_CAMERA_WIFI_CONNECTION = "homeOauth/secure/v1/camera/%s/wifi-connection";
    private static final String URL_CAMERA_SCAN_WIFI = "homeOauth/secure/v1/camera/%s/scan-wifi";
    private static final String URL_CAMERA_UPDATE_FIRMWARE = "homeOauth/secure/v1/camera/%s/firmware";
    private static final String URL_GATEWAY_UPDATE_FIRMWARE = "homeOauth/secure/v1/firmwareUpgrade/";
    private static final String URL_CAMERA_SET_NETWORK = "/homeOauth/secure/v1/camera/%s/settings";
    /**
     * The three push URLs take the camera id and then an int flag, which String.format renders as
     * plain digits through %s.
     */
    private static final String URL_SET_LIVE_STREAM_NOTIFICATION = "/homeOauth/secure/v1/camera/%s/livestream/push/%s";
    private static final String URL_SET_MOTION_DETECTION_NOTIFICATION = "/homeOauth/secure/v1/camera/%s/motion/push/%s";
    private static final String URL_SET_RECORDINGS_NOTIFICATION = "/homeOauth/secure/v1/camera/%s/recording/push/%s";
    private static final String URL_SET_CAMERA_NAME = "/homeOauth/secure/v1/camera/%s/name";
    private static final String URL_SET_CAMERA_QUALITY = "/homeOauth/secure/v1/camera/%s/resolution";
    private static final String URL_SET_HUMAN_DETECTION = "/homeOauth/secure/v1/camera/%s/human-detection/%s";
    private static final String URL_SET_CAMERA_ACTIVE_STATES = "/homeOauth/secure/v1/camera/%s/alarm-state";
    private static final String URL_DEVICE_SETTINGS_SECURE = "homeOauth/secure/v1/device/sensor/%s";
    private static final String URL_BELL16_SETTINGS_SECURE = "homeOauth/secure/v1/device/bellbox-legacy/%s";
    private static final String URL_BELL31_SETTINGS_SECURE = "homeOauth/secure/v1/device/bellbox/%s";
    /**
     * Used for the whole camera list; URL_SINGLE_CAMERA_SECURE below is the same path with one
     * camera id appended.
     */
    private static final String URL_CAMERA_LIST_SECURE = "homeOauth/secure/v4/camera/list/";
    private static final String URL_PARTNER_INTEGRATION = "homeOauth/secure/v1/integration/homepartner/";
    private static final String URL_PARTNER_KEY = "homeOauth/secure/v1/integration/partner/%s";
    private static final String URL_GET_PARTNER_INTEGRATIONS = "homeOauth/secure/v2/integration/partner/";
    private static final String URL_DELETE_PARTNER_INTEGRATION = "homeOauth/secure/v1/integration/partner/";
    private static final String URL_SINGLE_CAMERA_SECURE = "homeOauth/secure/v4/camera/list/%s";
    private static final String URL_NOTIFICATIONS_SECURE = "homeOauth/secure/v1/alarmlog/log/";
    private static final String URL_PUSH_SECURE = "homeOauth/secure/v1/push/client/";
    private static final String URL_PUSH_PREF_SECURE = "homeOauth/secure/v1/push/client/%s/message";
    private static final String URL_GATEWAY_PREFERENCES = "homeOauth/secure/v1/gateway/schedule/preferences";
    private static final String URL_RESIDENTS_SECURE_AUTH = "homeOauth/secure/v1/resident/auth";
    private static final String URL_RESIDENTS_SECURE_BASIC = "homeOauth/secure/v1/resident/basic";
    private static final String URL_RESIDENT_UPDATE_SECURE_BASIC = "homeOauth/secure/v1/resident/basic/";
    private static final String URL_RESIDENT_UPDATE_SECURE = "homeOauth/secure/v1/resident";
    private static final String URL_RESIDENT_REMOVE_SECURE = "homeOauth/secure/v1/resident/";
    private static final String URL_RESIDENT_ADD_SECURE = "homeOauth/secure/v1/resident/";
    private static final String URL_RESIDENT_LOCATION = "/homeOauth/secure/v1/resident/location";
    private static final String URL_DELETE_RECORDINGS = "homeOauth/secure/v1/camera/%s/video";
    private static final String URL_PLUGS_SECURE = "homeOauth/secure/v1/plug/";
    private static final String URL_PLUGS_V2_SECURE = "homeOauth/secure/v2/plug/";
    private static final String URL_PLUG_DETAILS_SECURE = "homeOauth/secure/v1/plug/%s";
    private static final String URL_PLUG_SCHEDULE = "homeOauth/secure/v1/plug/%s/schedule";
    private static final String URL_CONTACTS_SECURE = "homeOauth/secure/v1/addressbook/contact/";
    private static final String URL_AUTO_ARM = "/homeOauth/secure/v1/alarmsystem/auto-arm";
    private static final String URL_DELETE_RECORDINGS_BY_DATE = "homeOauth/secure/v1/camera/%s/video/date";
    private static final String URL_RECORDING_SNAPSHOT = "homeOauth/secure/v1/camera/download/snapshot/%s";
    private static final String URL_HOME_ID = "homeOauth/secure/v1/alarmsystem/general-home-details/";
    private static final String URL_HOME_UPDATE = "homeOauth/secure/v1/alarmsystem/home-details";
    private static final String URL_ACCESSORIES = "homeOauth/secure/v1/alarmsystem/accessories/";
    private static final String URL_ACCESSORY_DELETE_SECURE = "homeOauth/secure/v1/device/%s";
    private static final String URL_SIREN_STATUS_SECURE = "homeOauth/secure/v1/gateway/siren";
    private static final String URL_THERMOSTATS_SECURE = "homeOauth/secure/v1/thermostat/";
    private static final String URL_GATEWAY_SCHEDULE = "homeOauth/secure/v1/gateway/schedule";
    private static final String URL_GATEWAY_STATUS_SECURE = "homeOauth/secure/v1/gateway/";
    /**
     * Prefix for getRecordedVideoUrl, which only builds a link and sends nothing itself.
     */
    private static final String URL_GET_RECORDED_VIDEO = "delegate/";



    private static final String URL_THERMOSTATS_V2_SECURE = "homeOauth/secure/v2/thermostat/";
    private static final String URL_GATEWAY_SECURE = "homeOauth/secure/v1/gateway/";

    /**
     * Counters are compared with >, so the giving-up branch first runs on the fourth counted
     * failure, not the third.
     */
    private static final int MAX_ERROR_ATTEMPTS = 3;
    /**
     * Set once by getClient; the response handlers pass it to logOutEverywhere when a session
     * cannot be recovered.
     */
    private static LordemexRestClient sLordemexRestClient;
    /**
     * Static, so every instance shares it; the constructor reconfigures it, and the Authorization
     * and version headers added by the secure helpers stay on it for later requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Token response from the last grant; after setEncryptedToken its plain refresh token is null
     * and only the encrypted copy in refresh_token_s remains.
     */
    private OauthResponse mOauthData;
    private CookieStore mCookieStore;
    /**
     * Stamped by authenticate after a successful refresh grant and compared with the token
     * lifetime at the start of authenticate.
     */
    private long mLastTokenTime = 0;
    private AccountCameras mAccountCameras;
    private ThermostatsInformation mThermostats;
    private AlarmStatusInformation mAlarmStatus;
    private SmartPlugsInformation mSmartPlugs;
    private VideosInformation mRecordings;
    private ContactPersons mContacts;
    private AlarmState requestedAlarm;
    private int mNewNotificationsQuantity;
    private int mLastNotificationsQuantity;
    private GeneralHomeDetailsDto homeDetails;
    private Accessories accessories;
    private long lastTimeShown;

    /**
     * Passed to AppUtils.logOutEverywhere together with this client whenever a request handler
     * forces a logout.
     */
    private TriggiRestClient mTriggiRestClient;

    /**
     * Dashboard items in display order; ids carry a type prefix (cam_, sp_, ts_) so saveOrder and
     * loadOrder can tell devices of different kinds with the same numeric id apart.
     */
    private List<SmartDevice> mDashBoardDevices = new ArrayList<>();
    /**
     * Filled only by addAccesoies, which appends; nothing in this class removes entries.
     */
    private List<Accessory> accessoryList = new ArrayList<>();
    /**
     * Maps a URL to "true" while a request to it is in flight; addRequestToStack reads it to drop
     * a second identical request and the response handlers remove the entry when a reply arrives.
     */
    private HashMap<String, String> mRequestsStack = new HashMap<>();

    /**
     * Persists cookies through PersistentCookieStore so they survive restarts, and seeds
     * mOauthData from the stored refresh token so authenticate can refresh without a fresh login.
     */
    public LordemexRestClient(Context context) {
        mCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(mCookieStore);
        client.setTimeout(DEFAULT_TIMEOUT);
        client.setLoggingEnabled(true);

        mTriggiRestClient = TriggiRestClient.getClient(context);
        mOauthData = new OauthResponse(recoverStoredRefreshToken(context));

        mDashBoardDevices.clear();
        mRequestsStack.clear();
    }


    /**
     * Double-checked locking creates the instance once; the context only matters on that first
     * call, later calls ignore it and return the existing client.
     */
    public static LordemexRestClient getClient(Context context) {
        if (sLordemexRestClient == null) {
            synchronized (LordemexRestClient.class) {
                if (sLordemexRestClient == null) {
                    sLordemexRestClient = new LordemexRestClient(context);
                    Timber.d("get: First time create LordemexRestClient");
                }
            }
        }

        return sLordemexRestClient;
    }

    public static long getResidentLastTimeShown(Context context)
    {
       return QueryPreferences.getResidentLastTimeShown(context);
    }

    public static void setResidentLastTimeShown(Context context, long shown)
    {
        QueryPreferences.setResidentLastTimeShown(context, shown);
    }

    public static void setDashboardRequireUpdate(Context context, boolean require)
    {
        QueryPreferences.setDashboardRequireUpdate(context, require);
    }

    public static boolean getDashboardRequireUpdate(Context context)
    {
        return QueryPreferences.getDashboardRequireUpdate(context);
    }

    /**
     * Decrypts with the device name as seed; returns null when nothing is stored or when
     * decryptString swallows an exception, and the secure helpers treat that null as a 401 without
     * contacting the server.
     */
    public static String getAccessToken(Context context) {
        String encrypted = QueryPreferences.getStoredAccessToken(context);
        return decryptString(AppUtils.getDeviceName(), encrypted);
    }

    /**
     * Encrypts with the device name so getAccessToken can reverse it; if encryption throws,
     * encriptString yields null and null is what gets stored, which is also what logOut relies on
     * when it passes null.
     */
    private void setAccessToken(Context context, String access_token) {
        String encrypted = null;
        encrypted = encriptString(AppUtils.getDeviceName(), access_token);
        QueryPreferences.setStoredAccessToken(context, encrypted);
    }

    /**
     * No Authorization header is added here, though any header an earlier secure call left on the
     * shared client is still sent.
     */
    private void get(String url, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        Timber.d("get: url =" + url);
        client.get(url, asyncHttpResponseHandler);
    }

    private void get(String url, BinaryHttpResponseHandler asyncHttpResponseHandler) {
        Timber.d("get binary: url =" + url);
        client.get(url, asyncHttpResponseHandler);
    }

    /**
     * GET through perform without request de-duplication, so two identical calls both go out.
     */
    private void secureGet(final Context context, final String url, LordemexHttpHandlerListener listener) {
        perform(context, url, 0, true, false, listener);
    }

    /**
     * DELETE through perform; like secureGet it skips the duplicate-request check.
     */
    private void secureDelete(final Context context, final String url, LordemexHttpHandlerListener listener) {
        perform(context, url, 3, false, false, listener);
    }

    // method: 0 = GET, 3 = DELETE
    private void perform(final Context context, final String url, final int method, final boolean refreshSession, final boolean checkRequestsStack, final LordemexHttpHandlerListener listener) {
        // One-element array so the anonymous handlers can change it; it counts 401s and refresh
        // failures for this call. Example: first 401 makes it 1 and starts a refresh; the refresh
        // fails with 500 (2), retries after a second, fails (3), retries, fails (4), and since 4 >
        // 3 the 500 is reported through returnErrorReason.
        final int[] errorsCount = {0};

        try {
            // Without network the listener gets status 0 and no request is built; an exception
            // from the check is treated the same way.
            if (!AppUtils.isNetworkAvailable(context)) {
                listener.onError(0);
                return;
            }
        } catch (Exception e) {
            listener.onError(0);
            return;
        }

        // The decrypted token, even when null, is copied into the application's string store under
        // KEY_ACCESS_TOKEN before it is checked.
        String accessToken = getAccessToken(context);
        LordemexApplication.getInstance().putString("KEY_ACCESS_TOKEN", accessToken);
        // A missing token is reported as 401 straight away; no refresh is attempted on this path,
        // the caller decides what follows.
        if (accessToken == null) {
            LordemexRestClient.logNonFatalError("-1110", "AuthenticationTokenFailedError0", context, "");
            Timber.d("secureGet: get accessToken error, try to refresh session");
            QueryPreferences.addOauthLog(context, "secureGet: get accessToken error, try to refresh session" + url);

            errorsCount[0]++;
            if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                Timber.d("secureGet: " + url + " MAXIMUM ATTEMPTS REACHED");
                QueryPreferences.addOauthLog(context, "secureGet: " + url + " MAXIMUM ATTEMPTS REACHED");
                errorsCount[0] = 0;
                listener.onError(401);
            } else {
                listener.onError(401);
            }
            return;
        }
        // Only callers that pass true (getPartnerKey and getTriggiPartnerKey) are de-duplicated; a
        // duplicate returns without ever calling the listener.
        if (checkRequestsStack) {
            if (addRequestToStack(url)) return;
        }

        // Set on the shared client rather than on this request, so they ride along on later
        // requests too and are overwritten by the next secure call.
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.addHeader("X-Mobile-Application-Context", getVersionHeader(context));
        Timber.d("secureGet: headers" + getVersionHeader(context));

        // Text handler, so any body, JSON or not, reaches onSuccess as a raw string the listener
        // parses itself.
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Timber.d("onSuccess: response = " + response);
                // Removing the URL on every reply lets the same URL be requested again, whether or
                // not it was added to the stack.
                removeRequestFromStack(url);
                if (context == null) {
                    Timber.d("Context is null");
                    return;
                }
                // A success clears the counter so a later 401 on this call chain starts counting
                // from zero again.
                errorsCount[0] = 0;
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, final String responseString, final Throwable throwable) {
                removeRequestFromStack(url);
                if (context == null) {
                    Timber.d("Context is null");
                    return;
                }
                Timber.d("onFailure: statusCode = " + statusCode);

                // Only 401 triggers the refresh-and-replay path; every other status goes straight
                // to returnErrorReason.
                if (statusCode == 401) //UNAUTHORIZED
                {
                    errorsCount[0]++;
                    QueryPreferences.addOauthLog(context, "secureGet: Access Token Attempt Error Log " + url);

                    if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                        errorsCount[0] = 0;
                        QueryPreferences.addOauthLog(context, "secureGet: Accesst Token max error attempt reached Force Logout " + url);
                        // More than three 401s for this call end the whole session through
                        // logOutEverywhere; the listener is not notified on this branch.
                        AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                        LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, "");
                    } else {
                        QueryPreferences.addOauthLog(context, "secureGet: Access Token refresh Token Attempt Log " + url);
                        // The original 401 body is kept so that, if the refresh later fails with a
                        // non-auth status, returnErrorReason can still pull a reason out of it.
                        refreshToken(listener, responseString);
                    }
                } else {
                    errorsCount[0] = 0;
                    returnErrorReason(statusCode, responseString, listener);
                }
            }

            // Asks authenticate for new tokens with the fixed seed the other refresh paths use; on
            // success the whole request is replayed through perform, which re-reads the stored
            // token and re-adds the headers.
            private void refreshToken(LordemexHttpHandlerListener listener, String responseString) {
                authenticate(context, "1234", new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String response) {
                        Timber.d("onSuccess: session recovered, try to repeat request");
                        errorsCount[0] = 0;
                        // The replay is a fresh perform call with its own counter, and its result
                        // goes to the same caller listener.
                        perform(context, url, method, refreshSession, checkRequestsStack, listener);
                    }

                    @Override
                    public void onError(int statusCode) {
                        Timber.d("onPollingCountExceeded: Could not recover session");
                        if (context == null) {
                            Timber.d("Context is null");
                            return;
                        }

                        QueryPreferences.addOauthLog(context, "secureGet: Refresh Token Attempt Error Log " + url);
                        errorsCount[0]++;
                        if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                            // When refresh attempts are exhausted, 401 or 400 from the token
                            // endpoint means the refresh token itself is rejected, so the session
                            // is ended; any other status, such as 0 for no connection, is reported
                            // to the caller instead.
                            if (statusCode == 401 || statusCode == 400) {
                                QueryPreferences.addOauthLog(context, "secureGet: Refresh Token max error attempt reached Force Logout " + url);

                                //LOG FIREBASE
                                FirebaseAnalytics.getInstance(context).logEvent("refreshtokenfailed_forcelogout", null);

                                errorsCount[0] = 0;
                                LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, statusCode + "");
                                AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);

                            } else {
                                errorsCount[0] = 0;
                                LordemexRestClient.logNonFatalError("-1117", "AuthenticationTokenFailedError7", context, statusCode + "");

                                // Combines the refresh status code with a reason parsed from the
                                // original 401 body, if that body carried one.
                                returnErrorReason(statusCode, responseString, listener);
                            }

                        } else {
                            // Retries are posted to the main looper with a one second delay, so a
                            // flapping connection gets up to three spaced attempts before giving
                            // up.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    QueryPreferences.addOauthLog(context, "secureGet: Refresh Token  refresh Token Attempt Log " + url);
                                    refreshToken(listener, responseString);
                                }
                            }, 1000);
                        }
                    }

                    // Left empty; in the shown authenticate only the one-argument onError is ever
                    // called.
                    @Override
                    public void onError(int statusCode, String errorMessage) {
                    }
                });

            }
        };

        // Only 0 and 3 are handled; any other method value builds the handler and headers but
        // sends nothing.
        switch (method) {
            case 0:
                Timber.d("perform: GET " + url);
                client.get(url, responseHandler);
                break;
            case 3:
                Timber.d("perform: DELETE " + url);
                client.delete(url, responseHandler);
                break;

        }
    }

    /**
     * Extracts a "reason" string from a JSON error body. Example: 403 with {"reason":"x"} gives
     * onError(403, "x"); a body without that key, a non-JSON body or an empty body gives
     * onError(403).
     */
    private void returnErrorReason(int statusCode, String responseString, LordemexHttpHandlerListener listener) {
        if (responseString != null && !TextUtils.isEmpty(responseString)) {
            JSONObject object = null;
            try {
                object = new JSONObject(responseString);
                String reason = object.getString("reason");
                listener.onError(statusCode, reason);
            } catch (JSONException e1) {
                listener.onError(statusCode);
            }
        } else {
            listener.onError(statusCode);
        }
    }

    /**
     * Cancels every request on the shared static client, including ones started by other screens,
     * interrupting those already running.
     */
    public void cancelTask() {
        client.cancelAllRequests(true);
    }

    /**
     * PUTs a JSON body with the bearer token; differs from perform in that it has no network
     * check, always de-duplicates by URL, and replays itself through securePut after a successful
     * refresh.
     */
    private void securePut(final Context context, final String url, final String data, final LordemexHttpHandlerListener listener) {
        final int[] errorsCount = {0};

        String accessToken = getAccessToken(context);
        // A missing token is reported as 401 and logged, with no refresh attempt.
        if (accessToken == null) {
            Timber.d("securePut: get accessToken error, show login screen");

            LordemexRestClient.logNonFatalError("-1110", "AuthenticationTokenFailedError0", context, "");
            QueryPreferences.addOauthLog(context, "securePut: get accessToken error, show login screen " + url);
            listener.onError(401);
            return;
        } else {
            // A second PUT to a URL still in flight returns here silently; its listener is never
            // called.
            if (addRequestToStack(url)) return;
            client.addHeader("Authorization", "Bearer " + accessToken);
            client.addHeader("X-Mobile-Application-Context", getVersionHeader(context));
            // getBytes uses the platform default charset; data must be non-null, so the callers
            // pass "" when there is no body.
            ByteArrayEntity entity = new ByteArrayEntity(data.getBytes());
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            Timber.d("securePut: secureUrl = " + url);
            Timber.d("securePut: data = " + data);
            // JsonHttpResponseHandler parses the reply; a JSON object body arrives in the
            // onSuccess below as a JSONObject.
            client.put(context, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        Timber.d("onSuccess: response = " + response.toString());
                    }

                    if (context == null) {
                        Timber.d("client.put onSuccess: context is null");
                        return;
                    } else {
                        // The URL is freed before the listener runs so the listener may
                        // immediately send the same request again.
                        removeRequestFromStack(url);
                        errorsCount[0] = 0;
                        listener.onSuccess(response.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (errorResponse != null) {
                        Timber.d("onFailure() called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                        QueryPreferences.addGeofenceLog(context, "Secure Put failure: onFailure() called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                    }
                    if (context == null) {
                        return;
                    } else {
                        removeRequestFromStack(url);
                        // Only a 401 starts the refresh path; the counter is per call, so four
                        // 401s in a row on one chain force the logout below.
                        if (statusCode == 401) //UNAUTHORIZED
                        {
                            Timber.d("onFailure: session is expired.");
                            QueryPreferences.addOauthLog(context, "securePut: Access Token Attempt Error Log " + url);
                            errorsCount[0]++;

                            if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                                QueryPreferences.addOauthLog(context, "securePut: Accesst Token max error attempt reached Force Logout " + url);
                                errorsCount[0] = 0;
                                LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, statusCode + "");
                                AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                            } else {
                                QueryPreferences.addOauthLog(context, "securePut: Access Token refresh Token Attempt Log " + url);
                                putRefreshToken();
                            }
                        } else {
                            // Every non-401 failure is also recorded as a non-fatal error with
                            // code -1117 before the listener hears about it.
                            LordemexRestClient.logNonFatalError("-1117", "AuthenticationTokenFailedError7", context, statusCode + "");
                            errorsCount[0] = 0;
                            if (errorResponse != null) {
                                try {

                                    String reason = errorResponse.getString("reason");
                                    listener.onError(statusCode, reason);
                                } catch (JSONException e1) {
                                    listener.onError(statusCode);
                                }
                            } else {
                                listener.onError(statusCode);
                            }
                        }
                    }
                }

                // Refreshes tokens and, on success, re-runs securePut from the start with the same
                // URL, body and listener; the URL was already freed at the failure, so the replay
                // is not dropped as a duplicate.
                private void putRefreshToken() {
                    authenticate(context, "1234", new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            Timber.d("onSuccess: the session is updated. Try to repeat request");
                            securePut(context, url, data, listener);

                        }

                        @Override
                        public void onError(int statusCode) {
                            // Unlike perform, exhausting the refresh attempts here always forces a
                            // logout; the status only chooses which error code is logged.
                            errorsCount[0]++;
                            QueryPreferences.addOauthLog(context, "securePut: Refresh Token Attempt Error Log " + url);
                            if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                                QueryPreferences.addOauthLog(context, "securePut: Refresh Token max error attempt reached Force Logout " + url);
                                errorsCount[0] = 0;
                                if (statusCode == 401 || statusCode == 400) {
                                    LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, statusCode + "");
                                } else {
                                    LordemexRestClient.logNonFatalError("-1117", "AuthenticationTokenFailedError7", context, statusCode + "");
                                }
                                AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                            } else {
                                // Retries are spaced one second apart on the main looper, giving
                                // at most three retries after the first refresh failure.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        QueryPreferences.addOauthLog(context, "securePut: Refresh Token  refresh Token Attempt Log " + url);
                                        putRefreshToken();
                                    }
                                }, 1000);
                            }

                        }

                        @Override
                        public void onError(int statusCode, String errorMessage) {
                            // Only resets the counter; the two-argument error is not forwarded to
                            // the caller.
                            errorsCount[0] = 0;
                        }
                    });

                }


                // Reached when the failure body is plain text rather than JSON; no refresh is
                // tried here, so even a 401 goes straight to the listener.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Timber.d("securePut: onFailure: Socket exception");
                    QueryPreferences.addGeofenceLog(context, "Secure Put failure: Socket exception");
                    removeRequestFromStack(url);
                    listener.onError(statusCode);
                }
            });
        }
    }

    /**
     * Same token, header and de-duplication rules as securePut, but POSTs with a caller-chosen
     * content type and also handles failures whose body is a JSON array.
     */
    private void securePost(final Context context, final String url, final String data, final String header, final LordemexHttpHandlerListener listener) {
        final int[] errorsCount = {0};

        final String accessToken = getAccessToken(context);
        if (accessToken == null) {
            Timber.d("securePost: get accessToken error, show login screen");
            LordemexRestClient.logNonFatalError("-1110", "AuthenticationTokenFailedError0", context, "");
            QueryPreferences.addOauthLog(context, "securePost: Access token is null " + url);
            listener.onError(401);
            return;
        } else {
            // Duplicate POSTs to a URL still in flight are dropped without calling the listener.
            if (addRequestToStack(url)) return;
            client.addHeader("Authorization", "Bearer " + accessToken);
            client.addHeader("X-Mobile-Application-Context", getVersionHeader(context));
            ByteArrayEntity entity = new ByteArrayEntity(data.getBytes());
            // The header argument is used both as the entity content type and as the request
            // content type; every caller shown here passes "application/json".
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, header));
            Timber.d("securePost: secureUrl = " + url);
            Timber.d("securePost: header = " + header);
            Timber.d("securePost: data = " + data);

            client.post(context, url, entity, header, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        Timber.d("securePost: onSuccess: response = " + response.toString());
                    }

                    if (context == null) {
                        Timber.d("client.post onSuccess: context is null");
                        return;
                    } else {
                        errorsCount[0] = 0;
                        removeRequestFromStack(url);
                        listener.onSuccess(response.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Timber.d("securePost: onFailure: Socket exception3");
                    Timber.d("securePost: throwable: " + throwable.getLocalizedMessage());
                    if (errorResponse != null) {
                        Timber.d("securePost: onFailure() called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                        // Only the last three characters of the token are written to the log,
                        // enough to tell tokens apart.
                        QueryPreferences.addGeofenceLog(context, " onFailure() called with: statusCode = [" + statusCode + "], token = [ ..." + accessToken.substring(accessToken.length() - 3) + "], errorResponse = [" + errorResponse + "]");
                    }
                    if (context == null) {
                        return;
                    } else {
                        removeRequestFromStack(url);

                        if (statusCode == 401) //UNAUTHORIZED
                        {
                            Timber.d("onFailure: session is expired.");
                            QueryPreferences.addOauthLog(context, "securePost: Access Token Attempt Error Log " + url);
                            errorsCount[0]++;

                            if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                                QueryPreferences.addOauthLog(context, "securePost: Accesst Token max error attempt reached Force Logout " + url);
                                errorsCount[0] = 0;
                                LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, statusCode + "");
                                AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                            } else {
                                QueryPreferences.addOauthLog(context, "securePost: Access Token refresh Token Attempt Log " + url);
                                postRefreshToken();
                            }

                        } else {
                            // A JSON error body with a "reason" key gives the two-argument
                            // onError, otherwise the listener gets just the status.
                            if (errorResponse != null) {
                                errorsCount[0] = 0;
                                try {
                                    Timber.d("securePost: onFailure: errorResponse = " + errorResponse.toString());
                                    String reason = errorResponse.getString("reason");
                                    listener.onError(statusCode, reason);
                                } catch (JSONException e1) {
                                    listener.onError(statusCode);
                                }
                            } else {
                                listener.onError(statusCode);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    Timber.d("securePost: onFailure: Socket exception2");
                    Timber.d("securePost: throwable: " + throwable.getLocalizedMessage());
                    Timber.d("securePost: responseString: " + responseString);

                    QueryPreferences.addGeofenceLog(context, " onFailure() Socket exception: called with: statusCode = [" + statusCode + "], token = [ ..." + accessToken.substring(accessToken.length() - 3) + "], throwable = [" + throwable + "]");

                    removeRequestFromStack(url);
                    listener.onError(statusCode);
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    Timber.d("securePost: onFailure: Socket exception1");
                    Timber.d("securePost: throwable: " + throwable.getLocalizedMessage());

                    if (errorResponse != null) {

                        Timber.d("securePost: errorResponse: " + errorResponse.toString());
                        QueryPreferences.addGeofenceLog(context, "securePost: onFailure() called with: statusCode = [" + statusCode + "], token = [ ..." + accessToken.substring(accessToken.length() - 3) + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");

                    }

                    removeRequestFromStack(url);
                    listener.onError(statusCode);
                }

                // On a successful refresh the POST is replayed through securePost with the same
                // body and header; on failure the shared counter decides between a delayed retry
                // and a forced logout.
                private void postRefreshToken() {
                    authenticate(context, "1234", new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            Timber.d("onSuccess: the session is updated. Try to repeat request");
                            securePost(context, url, data, header, listener);
                        }

                        @Override
                        public void onError(int statusCode) {
                            errorsCount[0]++;
                            QueryPreferences.addOauthLog(context, "securePost: Refresh Token Attempt Error Log " + url);
                            if (errorsCount[0] > MAX_ERROR_ATTEMPTS) {
                                QueryPreferences.addOauthLog(context, "securePost: Refresh Token max error attempt reached Force Logout " + url);
                                errorsCount[0] = 0;
                                if (statusCode == 401 || statusCode == 400) {
                                    LordemexRestClient.logNonFatalError("-1118", "AuthenticationTokenFailedError8", context, statusCode + "");
                                } else {
                                    LordemexRestClient.logNonFatalError("-1117", "AuthenticationTokenFailedError7", context, statusCode + "");
                                }
                                AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        QueryPreferences.addOauthLog(context, "securePut: Refresh Token  refresh Token Attempt Log " + url);
                                        postRefreshToken();
                                    }
                                }, 1000);
                            }
                        }

                        @Override
                        public void onError(int statusCode, String errorMessage) {
                        }
                    });

                }

            });

        }
    }

    /**
     * Fire-and-forget refresh: the outcome is ignored, but on success authenticate still stores
     * the new tokens and time.
     */
    public void refreshToken(Context context) {
        authenticate(context, "1234", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }


    /**
     * Refreshes the session from the stored refresh token. The token seen by getRefreshToken is
     * placed into mOauthData, authenticateByToken posts the refresh grant, and on success the new
     * access token is stored, the new refresh token is encrypted with seedValue and persisted, and
     * the time is recorded before listener.onSuccess(null).
     */
    public void authenticate(final Context context, final String seedValue, final LordemexHttpHandlerListener listener) {
        if (mOauthData != null && getAccessToken(context) != null && (System.currentTimeMillis() - getLastTokenTime()) < (mOauthData.getExpires_in() - 10000)) {
            Timber.d("authenticate: auth token is still valid.");
        }

        // Prefers the plain token in memory and falls back to the stored value; after a successful
        // grant the plain token is null, so later calls read the stored one.
        String refreshToken = getRefreshToken(context);
        boolean refreshTokenNull = refreshToken == null;

        // Null and empty both count as missing, in which case the caller gets onError(401) without
        // any network request.
        if (!refreshTokenNull && !TextUtils.isEmpty(refreshToken)) {
            mOauthData.setRefresh_token(refreshToken);
            Timber.d("authenticate: restore refreshToken successful");
            authenticateByToken(context, seedValue, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        // The parsed response replaces the whole mOauthData, so fields not present
                        // in the new response are gone.
                        mOauthData = LordemexFetcher.fetchAuthResponse(response.toString());
                    }

                    Timber.d("onSuccess: ");
                    if (mOauthData != null) {
                        setAccessToken(context, mOauthData.getAccess_token());

                        // Must run after setAccessToken and before storeRefreshToken: it moves the
                        // plain refresh token into the encrypted field that storeRefreshToken
                        // persists.
                        setEncryptedToken(seedValue);

                        storeRefreshToken(context);

                        // Recorded only here, so the password grant below leaves mLastTokenTime at
                        // its previous value.
                        setLastTokenTime(System.currentTimeMillis());
                        listener.onSuccess(null);
                        Timber.d("onSuccess: authenticateByToken succeed");
                    } else {
                        LordemexRestClient.logNonFatalError("-1115", "AuthenticationTokenFailedError5", context, "");
                        listener.onError(statusCode);
                    }
                }

                @Override
                public void onFailure(final int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Timber.d("onSuccess: authenticateByToken error  " + statusCode);
                    LordemexRestClient.logNonFatalError("-1112", "AuthenticationTokenFailedError2", context, statusCode + "");
                    listener.onError(statusCode);
                }

                @Override
                public void onFailure(final int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Timber.d("onFailure: Socket exception" + statusCode);
                    LordemexRestClient.logNonFatalError("-1112", "AuthenticationTokenFailedError2", context, statusCode + "");
                    listener.onError(statusCode);
                }
            });

        } else {
            LordemexRestClient.logNonFatalError("-1110", "AuthenticationTokenFailedError0", context, "");
            listener.onError(401);
            Timber.d("authenticate: restore refreshToken error, show login screen");
        }
    }

    /**
     * Sends a Crashlytics non-fatal tagged with the current user and home id; any exception, for
     * example a null user when none is stored, is swallowed and nothing is reported.
     */
    public static void logNonFatalError(String errorCode, String errorName, Context context, String statusCode) {

        try {
            Resident currentUser = getCurrentUser(context);
            String homeId = QueryPreferences.getStoredHomeId(context);
            sendNonFatalCrash(errorCode, errorName, currentUser.getUserName(), homeId, statusCode);
        } catch (Exception ignored) {
        }

    }

    /**
     * True whenever any refresh token value is stored; an empty string counts as stored. Returns
     * the same result as isDefaultRefreshTokenStored.
     */
    public static boolean isPINRefreshTokenStored(Context context) {
        String rt = recoverStoredRefreshToken(context);
        if (rt != null) {
            Timber.d("isPINRefreshTokenStored: rt is set");
            return true;
        } else {
            Timber.d("isPINRefreshTokenStored: null");
            return false;
        }
    }

    public static boolean isDefaultRefreshTokenStored(Context context) {
        String rt = recoverStoredRefreshToken(context);
        return rt != null;
    }


    /**
     * Any stored value, even an empty string, counts as a PIN being set.
     */
    public static boolean isPinCodeSet(Context context) {
        String pin = QueryPreferences.getPinCode(context);
        return pin != null;
    }

    public static void removePinCode(Context context) {
        QueryPreferences.setPinCode(context, null);
    }

    /**
     * Always uses the secure cipher, whatever the SDK level, so getPinCode must use
     * decryptStringSecure rather than decryptString.
     */
    public static void setPinCode(Context context, String pinCode) {
        String encr = encriptStringSecure(AppUtils.getDeviceName(), pinCode);
        QueryPreferences.setPinCode(context, encr);
    }

    public static String getPinCode(Context context) {

        String decrypted = QueryPreferences.getPinCode(context);
        return decryptStringSecure(AppUtils.getDeviceName(), decrypted);
    }

    public static void removeFingerprint(Context context) {

        QueryPreferences.setFingerprintEnabled(context, false);
    }

    /**
     * Clears all three partner tokens in one call; logOut relies on this.
     */
    public static void removeWorksWithTokens(Context context) {

        QueryPreferences.setTriggiPartnerKey(context, null);
        QueryPreferences.setStoredTriggiToken(context, null);
        QueryPreferences.setStoredMozaiqToken(context, null);
    }

    /**
     * Example: right after a successful grant getRefresh_token() is null, so the stored preference
     * value is returned; for demo accounts storeRefreshToken skipped the write, so the older
     * stored value comes back.
     */
    private String getRefreshToken(Context context) {
        Timber.d("getRefreshToken: ");
        String refreshToken = mOauthData != null && mOauthData.getRefresh_token() != null ? mOauthData.getRefresh_token() : recoverStoredRefreshToken(context);

        if (mOauthData != null && mOauthData.getRefresh_token() != null) {
            Timber.d("getRefreshToken: mOauthData != null && mOauthData.getRefresh_token() != null");
        }
        return refreshToken;
    }

    /**
     * API 24 (Build.VERSION_CODES.N) and above use the secure cipher, older devices the legacy
     * one; any exception yields null, which callers read as missing data.
     */
    public static String decryptString(String seedValue, String encrypted) {
        String decryptedString = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                decryptedString = decryptStringSecure(seedValue, encrypted);
            } else {
                decryptedString = CryptoUtils.decryptString(seedValue, encrypted);
            }
        } catch (Exception e) {
        }

        return decryptedString;
    }

    public static String decryptStringSecure(String seedValue, String encrypted) {
        return CryptoUtils.decryptSecure(seedValue, encrypted);
    }


    /**
     * Mirrors decryptString: the SDK level picks the cipher, so data written on one path can only
     * be read back on the same path, and an exception yields null.
     */
    public static String encriptString(String seedValue, String decrypted) {
        String encryptedString = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                encryptedString = encriptStringSecure(seedValue, decrypted);
            } else {
                encryptedString = CryptoUtils.encryptString(seedValue, decrypted);
            }
        } catch (Exception e) {
        }

        return encryptedString;
    }

    public static String encriptStringSecure(String seedValue, String decrypted) {
        return CryptoUtils.encryptSecure(seedValue, decrypted);
    }

    /**
     * Decrypts the encrypted refresh token held in mOauthData; the seed must be the one
     * setEncryptedToken used.
     */
    private String getDecryptedToken(String seedValue) {
        String refreshToken = decryptString(seedValue, mOauthData.getRefresh_token_s());
        return refreshToken;
    }

    /**
     * Encrypts before clearing; in the opposite order the token would be lost. Afterwards
     * mOauthData holds only the encrypted form.
     */
    private void setEncryptedToken(String seedValue) {

        String encrypted = encriptString(seedValue, mOauthData.getRefresh_token());
        mOauthData.setRefresh_token(null);
        mOauthData.setRefresh_token_s(encrypted);
    }


    private static String recoverStoredRefreshToken(Context context) {

        Timber.d("recoverStoredRefreshToken: ");
        return QueryPreferences.getStoredRefreshToken(context);
    }

    /**
     * Demo accounts never persist their refresh token; it stays only in mOauthData.
     */
    private void storeRefreshToken(Context context) {
        if (!isDemoAccount(context)) {
            QueryPreferences.setStoredRefreshToken(context, mOauthData.getRefresh_token_s());
        }
    }


    /**
     * Sends the OAuth refresh grant as a hand-built form body with client_id androidClient; the
     * caller's handler receives the raw JSON reply, which authenticate then parses.
     */
    public void authenticateByToken(final Context context, final String seedValue, JsonHttpResponseHandler listener) {
        final String grantTypeRefreshToken = "refresh_token";

        String content = "grant_type=" + grantTypeRefreshToken + "&" + "client_id=androidClient" + "&" + "refresh_token=" + getDecryptedToken(seedValue);

        String url = BASE_URL + URL_OAUTH;
        Timber.d("getToken: url = " + url);
        ByteArrayEntity entity = new ByteArrayEntity(content.getBytes());
        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));

        client.post(context, url, entity, "application/x-www-form-urlencoded", listener);
    }

    /**
     * Password grant: builds the form with UrlEncodedFormEntity after trimming both credentials;
     * on success it stores the access token and the encrypted refresh token like authenticate,
     * then calls listener.onSuccess(null).
     */
    public void authenticateByPassword(final Context context, final String firebaseEmail, final String firebasePassword, final LordemexHttpHandlerListener listener) {
        final String grantTypePassword = "password";
        final String USERNAME = firebaseEmail;
        final String PASSWORD = firebasePassword;

        try {
            UrlEncodedFormEntity mUrlEncodedFormEntity = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("grant_type", grantTypePassword));
            params.add(new BasicNameValuePair("client_id", "androidClient"));
            params.add(new BasicNameValuePair("username", USERNAME.trim()));
            params.add(new BasicNameValuePair("password", PASSWORD.trim()));
            mUrlEncodedFormEntity = new UrlEncodedFormEntity(params);
            mUrlEncodedFormEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
            // Sets the Content-Encoding header of the entity to ISO-8859-1; the form itself is
            // encoded by UrlEncodedFormEntity.
            mUrlEncodedFormEntity.setContentEncoding("ISO-8859-1");

            Timber.d("authenticateByPassword: mUrlEncodedFormEntity = " + mUrlEncodedFormEntity);

            String url = BASE_URL + URL_OAUTH;

            client.post(context, url, mUrlEncodedFormEntity, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        mOauthData = LordemexFetcher.fetchAuthResponse(response.toString());
                    }

                    if (mOauthData != null) {
                        setAccessToken(context, mOauthData.getAccess_token());

                        // Encrypted with the same fixed seed that the refresh paths later pass to
                        // authenticate; a different seed here would make later decryption in
                        // getDecryptedToken fail.
                        setEncryptedToken("1234");

                        storeRefreshToken(context);

                        listener.onSuccess(null);
                        Timber.d("onSuccess: authenticateByToken succeed");
                    } else {
                        listener.onError(statusCode);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads pass only the status code; no reason is extracted on
                    // the password path.
                    listener.onError(statusCode);
                    Timber.d("onSuccess: authenticateByPassword error statusCode = " + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    listener.onError(statusCode);
                    Timber.d("onFailure: authenticateByPassword error statusCode = " + statusCode);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void secureGetBinary(final String url, final Context context, final BinaryHttpResponseHandler listener) {
        // Skip if the same url is already being fetched
        if (addRequestToStack(url)) return;
        // A missing token is reported as status 401 with null headers, body and error.
        final String accessToken = getAccessToken(context);
        if (accessToken == null) {
            Timber.d("secureGet: get accessToken error, show login screen");
            listener.onFailure(401, null, null, null);
            return;
        }
        Timber.d("secureGet: url =" + url);
        // BinaryHttpResponseHandler accepts only replies whose Content-Type matches one of these
        // video types; anything else is reported through onFailure.
        String mp4MimeTypes[] = {"video/3gpp", "video/3gp", "video/x-flv", "video/mp4"};
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.addHeader("X-Mobile-Application-Context", getVersionHeader(context));

        // Allows one re-authentication per call; after it is used, a further failure reported to
        // this handler is passed on as status 0.
        final boolean[] reauthRetick = {true};
        client.get(url, new BinaryHttpResponseHandler(mp4MimeTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Freed before the listener runs so the same file can be fetched again right away.
                removeRequestFromStack(url);
                listener.onSuccess(statusCode, headers, binaryData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                removeRequestFromStack(url);
                // When Http response code is 'UNAUTHORIZED'
                if (statusCode == 401 && reauthRetick[0]) {
                    Timber.d("Request failed with code 401, Reauthenticating ... ");

                    // Refresh the token, then retry the request once
                    authenticate(context, "1234", new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {

                            Timber.d("Reauthentication successful retrying the previous request ...");
                            // The replay is a new secureGetBinary call, so it reads the refreshed
                            // token and gets its own retry flag.
                            secureGetBinary(url, context, listener);

                        }

                        @Override
                        public void onError(int statusCode) {
                            Timber.d("Reauthentication failed, exiting with error code 0");
                            // If the refresh fails, the session is ended through logOutEverywhere.
                            AppUtils.logOutEverywhere(sLordemexRestClient, context, mTriggiRestClient, true);
                        }

                        @Override
                        public void onError(int statusCode, String errorMessage) {

                        }
                    });
                    // Cleared after the refresh has been started; the refresh result arrives
                    // asynchronously.
                    reauthRetick[0] = false;
                } else if (!reauthRetick[0]) {
                    Timber.d("Failed to fetch binary - no retries left, exit with status 0");
                    listener.onFailure(0, headers, binaryData, error);
                } else {
                    Timber.d("onFailure: " + statusCode);
                    listener.onFailure(statusCode, headers, binaryData, error);
                }
            }
        });
    }

    /**
     * Exact, case-sensitive key match. Example: the first call for a URL stores "true" and returns
     * false so the request goes out; a second call before the reply finds "true" and returns true,
     * and the caller drops its request.
     */
    private boolean addRequestToStack(String url) {
        if (mRequestsStack.get(url) != null && mRequestsStack.get(url).equals("true")) {
            Timber.d("addRequestToStack() REQUEST EXIST. url = [" + url + "]");
            return true;
        } else {
            Timber.d("addRequestToStack() NO SAME REQUEST FOUND. url = [" + url + "]");
            mRequestsStack.put(url, "true");
        }
        return false;
    }

    /**
     * Compares ignoring case, so a stored key differing only in letter case is also removed; the
     * iterator is used so entries can be removed during the loop.
     */
    private void removeRequestFromStack(String url) {
        Timber.d("removeRequestFromStack: url = " + url);
        for (Iterator<Map.Entry<String, String>> it = mRequestsStack.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> item = it.next();
            if (url.equalsIgnoreCase(item.getKey())) {
                it.remove();
            }
        }
    }


    public void getAlarmStatusSecure(final Context context, LordemexHttpHandlerListener listener) {

        final String URL = BASE_URL + URL_ALARM_SECURE;
        secureGet(context, URL, listener);

    }


    /**
     * Translates the alarm state into the JSON body: ON sends atHome false and on true, OFF sends
     * on false, PARTIALLY_ON sends atHome true and on true. Any other state leaves the body empty
     * and an empty PUT is sent.
     */
    public void changeAlarmStatus(final Context context, final AlarmState alarmState, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_ALARM_SECURE;

        Timber.d("getToken: url = " + URL);
        String content = "";
        if (alarmState == AlarmState.ON) {
            content = "{\"atHome\": false,\n" +
                    "  \"on\": true, \"alarmName\":\"\"}";
        }

        if (alarmState == AlarmState.OFF) {
            content = "{\"atHome\": false,\n" +
                    "  \"on\": false, \"alarmName\":\"\"}";
        }

        if (alarmState == AlarmState.PARTIALLY_ON) {
            content = "{\"atHome\": true,\n" +
                    "  \"on\": true, \"alarmName\":\"\"}";
        }
        // Goes through securePut, so a second change while the first is still in flight is dropped
        // without a callback.
        securePut(context, URL, content, listener);
    }

    public void getCameraListSecure(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CAMERA_LIST_SECURE;
        secureGet(context, URL, listener);
    }

    public void getGateway(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_SECURE;
        secureGet(context, URL, listener);
    }

    public void getCurrentResident(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CURRENT_RESIDENT_SECURE;
        secureGet(context, URL, listener);
    }


    /**
     * The camera id is inserted between the camera prefix and /stream/.
     */
    public void getCameraLiveStreamSecure(final Context context, final String cameraId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CAMERA_SECURE + cameraId + "/stream/";
        secureGet(context, URL, listener);
    }


    public void checkAccountType(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CHECK_ACCOUNT_TYPE_SECURE;
        secureGet(context, URL, listener);
    }

    /**
     * Fetches recordings with a fixed date segment after /video/, so the server is asked from that
     * start date onward.
     */
    public void getCameraRecordingsSecure(final Context context, final String cameraId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CAMERA_SECURE + cameraId + "/video/" + "2016-01-01";
        secureGet(context, URL, listener);
    }

    /**
     * Recording is started with a GET, not a POST.
     */
    public void startRecording(final Context context, final String cameraId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CAMERA_SECURE + cameraId + "/video/start/";
        secureGet(context, URL, listener);
    }

    public void checkWifiConnection(final Context context, final String cameraId, LordemexHttpHandlerListener listener) {
        // Example: camera id "7" gives BASE_URL + "homeOauth/secure/v1/camera/7/wifi-connection".
        final String URL = BASE_URL + String.format(URL_CAMERA_WIFI_CONNECTION, cameraId);
        secureGet(context, URL, listener);
    }

    public void scanCameraSSIDs(final Context context, final String cameraId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_SCAN_WIFI, cameraId);
        secureGet(context, URL, listener);
    }

    public void fetchSingleCamera(final Context context, String cameraId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SINGLE_CAMERA_SECURE, cameraId);
        secureGet(context, URL, listener);
    }

    /**
     * The body is serialized with Jackson; if that throws, the listener gets onError(0).
     */
    public void setCameraNetwork(final Context context, final String cameraId, final CameraNetworkDTO body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_SET_NETWORK, cameraId);

        // Jackson 1.x (org.codehaus) mapper created per call; it serializes through getters, and
        // the pretty printer only adds whitespace to the body.
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }

        securePut(context, URL, data, listener);
    }

    public void setCameraNetwork(final Context context, final String cameraId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_SCAN_WIFI, cameraId);
        secureGet(context, URL, listener);
    }

    /**
     * The infrared mode travels in the path; the POST body is empty.
     */
    public void setCameraInfrared(final Context context, final String cameraId, final String mode, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_INFRARED, cameraId, mode);
        securePost(context, URL, "", "application/json", listener);
    }

    /**
     * Triggers a camera firmware update with an empty POST; the gateway variant below does the
     * same without a camera id.
     */
    public void updateCameraFirmware(final Context context, final String cameraId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_UPDATE_FIRMWARE, cameraId);
        securePost(context, URL, "", "application/json", listener);
    }

    public void updateGatewayFirmware(final Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_UPDATE_FIRMWARE;
        securePost(context, URL, "", "application/json", listener);
    }

    /**
     * Same URL as setCameraAdvancedSensitivity: GET reads the settings, POST writes them.
     */
    public void getCameraAdvancedSensitivity(final Context context, final String deviceId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_ADVANCED_SENSITIVITY, deviceId);
        secureGet(context, URL, listener);
    }

    /**
     * Same path as updatePlugSchedule, which writes with PUT.
     */
    public void getSmartPlugSchedule(final Context context, final String deviceId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PLUG_SCHEDULE, deviceId);
        secureGet(context, URL, listener);
    }

    public void getGatewaySchedule(final Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_SCHEDULE;
        secureGet(context, URL, listener);
    }

    public void setCameraAdvancedSensitivity(final Context context, final String deviceId, AdvancedMotionDetectionInformation body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_CAMERA_ADVANCED_SENSITIVITY, deviceId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    public void setHumanDetection(final Context context, final String deviceId, final int enabled, final LordemexHttpHandlerListener listener) {
        // The int flag is rendered as digits. Example: id "9" and enabled 1 give
        // ".../camera/9/human-detection/1".
        final String URL = BASE_URL + String.format(URL_SET_HUMAN_DETECTION, deviceId, enabled);
        securePut(context, URL, "", listener);
    }

    public void setMotionDetectionNotification(final Context context, final String cameraId, final int enabled, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_MOTION_DETECTION_NOTIFICATION, cameraId, enabled);
        securePut(context, URL, "", listener);
    }

    public void setLiveStreamNotification(final Context context, final String cameraId, final int enabled, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_LIVE_STREAM_NOTIFICATION, cameraId, enabled);
        securePut(context, URL, "", listener);
    }

    public void setRecordingsNotifications(final Context context, final String cameraId, final int enabled, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_RECORDINGS_NOTIFICATION, cameraId, enabled);
        securePut(context, URL, "", listener);
    }

    /**
     * PUTs the Jackson-serialized name object to the camera's name path.
     */
    public void settCameraName(final Context context, final String cameraId, CameraNameDTO body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_CAMERA_NAME, cameraId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Writes which alarm states the camera is active in, serialized with Jackson.
     */
    public void setActiveStates(final Context context, final String cameraId, CameraAlarmState cameraAlarmState, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_CAMERA_ACTIVE_STATES, cameraId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(cameraAlarmState);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    public void setAccessorySetting(final Context context, final String deviceId, AccessorySetting setting, final LordemexHttpHandlerListener listener) {
        // The same sensor URL is read by getDeviceSettings with GET.
        final String URL = BASE_URL + String.format(URL_DEVICE_SETTINGS_SECURE, deviceId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(setting);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    public void setBell16Settings(final Context context, final String bellBoxId, final String settingTitle, final String settingValue, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_BELL16_SETTINGS_SECURE, bellBoxId);
        securePut(context, URL, getBellboxSettingJson(context, settingTitle, settingValue, listener), listener);
    }

    /**
     * Compares settingTitle case-insensitively with six localized string resources, so the match
     * depends on the device language. Each pair maps to one body class with true or false, and the
     * type argument is copied into the body. With no match body stays null and Jackson writes the
     * text null.
     */
    private String getBellboxSettingJson(final Context context, final String type, final String settingTitle, final LordemexHttpHandlerListener listener) {
        BellBoxGeneric body = null;
        if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_tamper_prevention_activate_title))) {
            body = new Bell16SirenWhenTampered(type, true);
        } else if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_tamper_prevention_deactivate_title))) {
            body = new Bell16SirenWhenTampered(type, false);
        } else if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_confirmation_when_activate_title))) {
            body = new Bell16ConfirmationSignal(type, true);
        } else if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_confirmation_when_deactivate_title))) {
            body = new Bell16ConfirmationSignal(type, false);
        } else if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_audible_signal_activate_title))) {
            body = new Bell16WalkingSignal(type, true);
        } else if (settingTitle.equalsIgnoreCase(context.getString(R.string.bell_16_audible_signal_deactivate_title))) {
            body = new Bell16WalkingSignal(type, false);
        }

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }

        return data;
    }

    /**
     * Newer bellboxes are written with POST to the bellbox path, while the legacy variant above
     * uses PUT.
     */
    public void setBell31Setting(final Context context, final String bellBoxId, final Bellbox31Setting setting, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_BELL31_SETTINGS_SECURE, bellBoxId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(setting);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    public void setCameraQuality(final Context context, final String cameraId, CameraQualityRequestDTO body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_SET_CAMERA_QUALITY, cameraId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Only builds the link from the video origin; nothing is requested and no token is attached.
     */
    public static String getRecordedVideoUrl(String videoOrigin) {
        return BASE_URL + URL_GET_RECORDED_VIDEO + videoOrigin;
    }

    public void getContactsSecure(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONTACTS_SECURE;
        secureGet(context, URL, listener);
    }

    /**
     * The push client token id is placed in the path; updatePushMessagesPrefereces writes the same
     * path with POST.
     */
    public void getPushMessagesPreferences(Context context, String tokenId, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PUSH_PREF_SECURE, tokenId);
        secureGet(context, URL, listener);
    }

    public void updatePlugSchedule(Context context, WeekSchedule body, String plugId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PLUG_SCHEDULE, plugId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            // Serialized with Gson rather than Jackson; Gson reads fields directly, so field names
            // and any @SerializedName annotations define the JSON keys.
            data = new Gson().toJson(body);
        } catch (Exception e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    public void updatePushMessagesPrefereces(Context context, PushMessagesPreferences body, String tokenId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PUSH_PREF_SECURE, tokenId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            // Gson serialization; a failure is printed and reported as onError(0).
            data = new Gson().toJson(body);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    public void updateGatewaySchedule(final Context context, final GatewayWeekSchedule body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_SCHEDULE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            // Gson again, so the gateway schedule JSON follows field names, not getters.
            data = new Gson().toJson(body);
        } catch (Exception e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    public void setContactDetails(Context context, ContactPersons body, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONTACTS_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Sends exactly the same PUT as setContactDetails, whole contact list and same URL.
     */
    public void addNewContact(Context context, ContactPersons body, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONTACTS_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Updates the cached contact list only, no request: replaces the first cached contact whose
     * person id equals the one given; does nothing when the cache or argument is null.
     */
    public void updateContactDetails(ContactPerson body) {

        if (getContacts() == null || getContacts().getContactPersons() == null || body == null) {
            return;
        } else {
            for (int i = 0; i < getContacts().getContactPersons().size(); i++) {
                if (getContacts().getContactPersons().get(i) != null && getContacts().getContactPersons().get(i).getPersonId().equals(body.getPersonId())) {
                    getContacts().getContactPersons().set(i, body);
                    return;
                }
            }
        }
    }

    /**
     * Network call; the no-argument getHomeDetails further down returns the cached object instead.
     */
    public void getHomeDetails(final Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_HOME_ID;
        secureGet(context, URL, listener);
    }

    /**
     * Registers this device's push client with a JSON POST.
     */
    public void registerClient(final Context context, final PushClientDTO registerPushClientDTO, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_PUSH_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(registerPushClientDTO);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    /**
     * raw is the start offset and page the amount. Example: raw 0, page 20, type 3 gives
     * ".../alarmlog/log/start/0/amount/20?objectType=3"; with type 0 or less the filter is
     * omitted.
     */
    public void getNotificationsSecure(final Context context, int raw, int page, int type, final LordemexHttpHandlerListener listener) {
        String URL;
        if (type > 0) {
            URL = BASE_URL + URL_NOTIFICATIONS_SECURE + "start/" + raw + "/amount/" + page + "?objectType=" + type;
        } else {
            URL = BASE_URL + URL_NOTIFICATIONS_SECURE + "start/" + raw + "/amount/" + page;
        }
        secureGet(context, URL, listener);
    }

    public void getNotificationsQuantity(final Context context, final LordemexHttpHandlerListener listener) {
        // Asks for the total count of log entries at the total/ path.
        final String URL = BASE_URL + URL_NOTIFICATIONS_SECURE + "total/";
        secureGet(context, URL, listener);
    }


    public void getNotificationDetailsSecure(final Context context, String code, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_NOTIFICATIONS_SECURE + code;
        secureGet(context, URL, listener);
    }

    /**
     * Reads the plug list from the v2 path; single-plug detail and state changes use v1 paths.
     */
    public void getSmartPlugsSecure(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_PLUGS_V2_SECURE;
        secureGet(context, URL, listener);
    }

    public void getSmartPlugDetailsSecure(final Context context, String id, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PLUG_DETAILS_SECURE, id);
        secureGet(context, URL, listener);
    }

    public void getSirenStatus(final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_SIREN_STATUS_SECURE;
        secureGet(context, URL, listener);
    }

    public void getDeviceSettings(final String deviceId, Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_DEVICE_SETTINGS_SECURE, deviceId);
        secureGet(context, URL, listener);
    }

    public void getBell31Settings(final String deviceId, final Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_BELL31_SETTINGS_SECURE, deviceId);
        secureGet(context, URL, listener);
    }

    public void getGatewayStatus(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_STATUS_SECURE;
        secureGet(context, URL, listener);
    }

    public void getConfirmationBeep(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONFIRMATION_BEEP_SECURE;
        secureGet(context, URL, listener);
    }

    public void getDelays(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_DELAYS_SECURE;
        secureGet(context, URL, listener);
    }

    public void setSmartPlugState(Context context, String deviceId, SmartPlugState state, LordemexHttpHandlerListener listener) {
        // The state's name is the last path segment and the PUT body is empty; the cached plug
        // changes only through changeSmartPlugState.
        final String URL = BASE_URL + URL_PLUGS_SECURE + deviceId + "/" + state.getName();
        securePut(context, URL, "", listener);
    }

    public void getThermostatsSecure(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_THERMOSTATS_V2_SECURE;
        secureGet(context, URL, listener);
    }

    public void getAccesoires(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_ACCESSORIES;
        secureGet(context, URL, listener);
    }

    public void setThermostatTemperature(Context context, String deviceId, String temperature, LordemexHttpHandlerListener listener) {
        // Example: device "5" and temperature "21.5" give ".../v1/thermostat/5/temperature/21.5/"
        // with an empty body.
        final String URL = BASE_URL + URL_THERMOSTATS_SECURE + deviceId + "/temperature/" + temperature + "/";
        securePut(context, URL, "", listener);
    }

    public void setThermostatMode(Context context, String deviceId, String mode, LordemexHttpHandlerListener listener) {
        // The mode string, such as one of the MODE constants, is the last path segment.
        final String URL = BASE_URL + URL_THERMOSTATS_SECURE + deviceId + "/" + mode;
        securePut(context, URL, "", listener);
    }


    public void downloadFileSecure(String filename, String cameraId, Context context, BinaryHttpResponseHandler listener) {
        // Downloads a recording file through secureGetBinary, so it inherits the video
        // content-type filter and the single re-authentication.
        final String URL = BASE_URL + URL_CAMERA_SECURE + cameraId + "/download/" + filename;
        secureGetBinary(URL, context, listener);
    }

    /**
     * Any reply to the secure root path tells whether the stored token is still accepted.
     */
    public void checkSession(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CHECK_SECURE;
        secureGet(context, URL, listener);
    }

    public void getAccountStatus(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_ACCOUNT_STATUS;
        secureGet(context, URL, listener);
    }

    /**
     * Relative URL is prefixed with BASE_URL; no headers are added here, but headers left on the
     * shared client by a secure call are still sent.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Timber.d("post: url =" + url);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        Timber.d("post: url =" + url);
        client.post(getAbsoluteUrl(url), responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Replaces the cookie store with a fresh PersistentCookieStore and clears it, removing cookies
     * persisted on disk as well as in memory.
     */
    public void deleteCookies(Context context) {
        mCookieStore = new PersistentCookieStore(context);
        mCookieStore.clear();
        client.setCookieStore(mCookieStore);
    }


    /**
     * Returns the live list, so changes made by the caller affect saveOrder, getDevicePosition and
     * the change helpers.
     */
    public List<SmartDevice> getDashBoardDevices() {
        return mDashBoardDevices;
    }

    public List<Accessory> getAccessoryList() {
        return accessoryList;
    }

    public AccountCameras getAccountCameras() {
        return mAccountCameras;
    }

    public SmartPlugsInformation getSmartPlugs() {
        return mSmartPlugs;
    }

    public ThermostatsInformation getThermostats() {
        return mThermostats;
    }

    public AlarmStatusInformation getAlarmStatus() {
        return mAlarmStatus;
    }

    public void setAccountCameras(AccountCameras mAccountCameras) {
        this.mAccountCameras = mAccountCameras;
    }

    public void setThermostats(ThermostatsInformation mThermostats) {
        this.mThermostats = mThermostats;
    }

    public void setSmartPlugs(SmartPlugsInformation mSmartPlugs) {
        this.mSmartPlugs = mSmartPlugs;
    }

    public void setAlarmStatus(AlarmStatusInformation mAlarmStatus) {
        this.mAlarmStatus = mAlarmStatus;
    }


    /**
     * Appends every accessory to accessoryList and records problem ids in deviceIssues: with check
     * true every accessory id is recorded, otherwise only those checkMaintenanceRequiredAccessory
     * flags. Ids are stored without a prefix and only once.
     */
    public void addAccesoies(Accessories accesoires, Context context, boolean check) {

        for (Accessory accessory : accesoires.getAccessories()) {
            accessoryList.add(accessory);

            if (check) {
                if (!deviceIssues.contains(accessory.getDeviceId().toString())){
                    deviceIssues.add(accessory.getDeviceId().toString());
                }
            } else if (checkMaintenanceRequiredAccessory(accessory, context)) {
                if (!deviceIssues.contains(accessory.getDeviceId().toString())){
                    deviceIssues.add(accessory.getDeviceId().toString());
                }
            }
        }
    }

    /**
     * Persists the collected ids as a JSON list, shows the badge and empties the list for the next
     * round; context must be a SingleFragmentDrawerActivity or the cast fails. With no collected
     * ids nothing is written, so the last stored list stays.
     */
    public void setDeviceIssues(Context context){
        if (!deviceIssues.isEmpty()) {
            setCurrentIssuesCount(context, deviceIssues);

            ((SingleFragmentDrawerActivity)context).showDeviceIssuesBadge();
            deviceIssues.clear();
        }
    }

    /**
     * Ids of devices needing attention, gathered by the add and check methods and flushed by
     * setDeviceIssues; gateway and accessory ids are raw, dashboard devices keep their cam_, sp_
     * or ts_ prefix.
     */
    private List<String>  deviceIssues = new ArrayList<>();

    /**
     * Accessories without a supervision failure value are never flagged. Otherwise the accessory
     * is flagged when that value is not "false", when the battery level is 20 or less, or when the
     * account is freemium. Example: "false" and battery "15" is flagged because 15 > 20 fails.
     */
    private boolean checkMaintenanceRequiredAccessory(Accessory device, Context context) {
        boolean isDemo = QueryPreferences.isFreemium(context);
        String supervisonFailure = device.getDeviceAttributes().getSupervisionFailure();
        if (supervisonFailure != null){
            boolean isPinCodeReset = device.getDeviceAttributes().getSupervisionFailure().equalsIgnoreCase("false");
            int batteryLevelRaw = Integer.parseInt(device.getDeviceAttributes().getCurrentBatteryLevel());
            boolean normal = batteryLevelRaw > 20;
            if (!isPinCodeReset || !normal || isDemo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cameras are always checked for problems; each one is added to the dashboard, or replaces the
     * existing item with the same cam_ id in place so its position is kept.
     */
    public void addCameras(AccountCameras accountCameras, Context context) {

        for (Camera camera : accountCameras.getCameras()) {
            String id = "cam_" + camera.getId();
            final SmartDevice dashboardItem = new SmartDevice(id, DeviceType.CAMERA, camera);
            if (checkIfMaintenanceRequiredDevice(dashboardItem)  && !deviceIssues.contains(dashboardItem.getId())){
                deviceIssues.add(dashboardItem.getId());
            }
            if (!deviceExist(id)){
                mDashBoardDevices.add(dashboardItem);
            } else {
                updateDevice(dashboardItem);
            }
        }

    }


    /**
     * Records the gateway id in deviceIssues once when isGatewayMaintenanceRequired reports a
     * problem.
     */
    public void checkGateway(GatewayDeviceDto gateway, Context context) {
        if (isGatewayMaintenanceRequired(gateway, context)){
            if (!deviceIssues.contains(gateway.getId().toString())){
                deviceIssues.add(gateway.getId().toString());
            }
        }
    }

    /**
     * A null gateway is never flagged; otherwise any of pending update, bad battery, no connection
     * or jam flags it.
     */
    public static boolean isGatewayMaintenanceRequired(GatewayDeviceDto gateway, Context context) {
        if (gateway != null) {
            boolean isUpdateRequired = isGatewayUpdateRequired(gateway, context);
            boolean isBatteryOk = gateway.getBatteryOk();
            boolean isConnected = gateway.getConnected();
            boolean isJam = gateway.getJam();

            return isUpdateRequired || !isBatteryOk || !isConnected || isJam;
        } else return false;
    }

    /**
     * While the temporary "device updated" preference is set, a pending update is ignored;
     * otherwise the gateway's own flag decides.
     */
    public static boolean isGatewayUpdateRequired(GatewayDeviceDto gateway, Context context) {
        if (QueryPreferences.getTmpDeviceUpdated(context)) {
            return false;
        }
        return gateway.getUpdateRequired();

    }

    /**
     * With check true every plug is recorded as an issue; otherwise only plugs
     * checkIfMaintenanceRequiredDevice flags. Existing sp_ items are replaced in place, new ones
     * appended.
     */
    public void addSmartPlugs(SmartPlugsInformation smartplugs, Context context, boolean check) {

        for (SmartPlug smartPlug : smartplugs.getSmartPlugs()) {
            String id = "sp_" + smartPlug.getId();
            final SmartDevice dashboardItem = new SmartDevice(id, DeviceType.SMARTPLUG, smartPlug);
            if (check){
               if (!deviceIssues.contains(dashboardItem.getId())){
                   deviceIssues.add(dashboardItem.getId());
               }
            } else {
                if (checkIfMaintenanceRequiredDevice(dashboardItem)  && !deviceIssues.contains(dashboardItem.getId())){

                    deviceIssues.add(dashboardItem.getId());
                }
            }
            if (!deviceExist(id)){
                Timber.d("addSmartPlugs: device is exist");
                mDashBoardDevices.add(dashboardItem);
            } else {
                Timber.d("addSmartPlugs: device exist, update ");
                updateDevice(dashboardItem);
            }
        }

    }

    /**
     * Same pattern as addSmartPlugs for thermostats with the ts_ prefix.
     */
    public void addThermoStats(ThermostatsInformation thermostats, Context context, boolean check) {
        for (Thermostat thermostat : thermostats.getThermostats()) {
            String id = "ts_" + thermostat.getId();
            final SmartDevice dashboardItem = new SmartDevice(id, DeviceType.THERMOSTAT, thermostat);
            if (check){
                if (!deviceIssues.contains(dashboardItem.getId())){
                    deviceIssues.add(dashboardItem.getId());
                }
            } else {
                if (checkIfMaintenanceRequiredDevice(dashboardItem) && !deviceIssues.contains(dashboardItem.getId())){
                    deviceIssues.add(dashboardItem.getId());
                }
            }
            if (!deviceExist(id)){
                mDashBoardDevices.add(dashboardItem);
            }else{
                updateDevice(dashboardItem);
            }
        }

    }

    /**
     * Dispatches on device type: cameras need attention when offline or needing a firmware update,
     * plugs and thermostats when their working checks fail; any other type is never flagged.
     */
    private boolean checkIfMaintenanceRequiredDevice(SmartDevice device) {

        if (device.getDeviceType().equals(DeviceType.CAMERA)) {
            return getStatus(device).equalsIgnoreCase("offline") || getIsUpdateRequired(device);
        } else if (device.getDeviceType().equals(DeviceType.SMARTPLUG)) {
            return !isSmartPlugCorrectlyWorking(device);
        } else if (device.getDeviceType().equals(DeviceType.THERMOSTAT)) {
            return !isThermostatCorrectlyWorking(device);
        }
        return false;
    }

    /**
     * A plug works when it has no supervision failure and is connected.
     */
    public static boolean isSmartPlugCorrectlyWorking(SmartDevice device){
        SmartPlug smartPlug = (SmartPlug) device.getData();
        final boolean supervisonFailurePassed = !smartPlug.getSupervisonFailure();
        final boolean isConnected = smartPlug.getConnected();
        return supervisonFailurePassed && isConnected;
    }

    /**
     * Battery must be strictly above 20. Example: level "20" fails, so a thermostat that is
     * connected and supervised still counts as needing attention.
     */
    public static boolean isThermostatCorrectlyWorking(SmartDevice device){
        Thermostat thermostat = (Thermostat) device.getData();
        final boolean supervisionFailurePassed = !thermostat.getSupervisonFailure();
        final boolean isBatteryOk = Integer.parseInt(thermostat.getCurrentBatteryLevel()) > 20;
        final boolean isConnected = thermostat.getConnected();
        return supervisionFailurePassed && isBatteryOk && isConnected;
    }

    /**
     * Reads the firmware flag from the camera's firmware information held in the dashboard item.
     */
    public static boolean getIsUpdateRequired(SmartDevice device){
        Camera camera = (Camera) device.getData();
        boolean updateRequired = camera.getFirmwareInformation().getUpdateRequired();
        return updateRequired;
    }

    public static String getStatus(SmartDevice device){
        Camera camera = (Camera) device.getData();
        // A missing status is treated as "offline", so cameras with no reported status are flagged
        // by checkIfMaintenanceRequiredDevice.
        String status = camera.getCameraStatus() != null ? camera.getCameraStatus() : "offline";
        return  status;
    }

    /**
     * Updates only the cached plug; the id must carry the sp_ prefix, since dashboard ids do.
     */
    public void changeSmartPlugState(String id, SmartPlugState newState) {
        for (SmartDevice item : mDashBoardDevices) {
            if (item.getId().equals(id) && item.getDeviceType() == DeviceType.SMARTPLUG) {
                ((SmartPlug) item.getData()).setCurrentState(newState);
            }
        }
    }

    /**
     * Updates only the cached thermostat; the id needs the ts_ prefix.
     */
    public void changeThermostatMode(String id, String newMode) {
        for (SmartDevice item : mDashBoardDevices) {
            if (item.getId().equals(id) && item.getDeviceType() == DeviceType.THERMOSTAT) {
                ((Thermostat) item.getData()).setMode(newMode);
            }
        }
    }

    /**
     * Besides the temperature, also switches the cached mode to setpointTemperature, matching
     * MODE_SET_POINT.
     */
    public void changeThermostatTemperature(String id, float newTemperature) {
        for (SmartDevice item : mDashBoardDevices) {
            if (item.getId().equals(id) && item.getDeviceType() == DeviceType.THERMOSTAT) {
                ((Thermostat) item.getData()).setSetpointTemperature(newTemperature);
                ((Thermostat) item.getData()).setMode("setpointTemperature");
            }
        }
    }

    private boolean deviceExist(String deviceId) {
        for (SmartDevice smartDevice : mDashBoardDevices) {
            if (smartDevice.getId().equals(deviceId)) return true;
        }
        return false;
    }

    /**
     * Replaces in place so the dashboard position chosen by the user is kept across refreshes.
     */
    private void updateDevice(SmartDevice device) {
        for (int i = 0; i < mDashBoardDevices.size(); i++) {
            if (mDashBoardDevices.get(i).getId().equals(device.getId())) {
                mDashBoardDevices.set(i, device);
            }
        }
    }

    /**
     * Joins ids with a trailing ";", e.g. [cam_1, sp_2] gives "cam_1;sp_2;"; an empty dashboard
     * writes nothing and leaves the stored order as it was.
     */
    public void saveOrder(Context context) {

        final StringBuilder orderString = new StringBuilder();
        for (SmartDevice deviceId : mDashBoardDevices) {
            orderString.append(deviceId.getId()).append(";");
        }

        if (!orderString.toString().isEmpty()) {
            QueryPreferences.setStoredDeviceOrder(context, orderString.toString());
        }

    }

    /**
     * Returns -1 when the id is not on the dashboard.
     */
    public int getDevicePosition(String deviceID) {
        int i = 0;
        for (SmartDevice item : mDashBoardDevices) {
            if (item.getId().equals(deviceID)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Moves each stored id to its stored position by swapping. Example: stored "sp_2;cam_1;" and
     * list [cam_1, sp_2, ts_3]: step 0 swaps sp_2 from 1 to 0, giving [sp_2, cam_1, ts_3]; step 1
     * finds cam_1 already at 1. Devices not in the stored string, like ts_3, keep whatever place
     * is left.
     */
    public void loadOrder(Context context) {
        String stored = QueryPreferences.getStoredDeviceOrder(context);
        if (stored != null && !stored.isEmpty()) {
            String[] parts = stored.split(";");

            int i = 0;
            for (String part : parts) {
                if (!part.isEmpty()) {
                    for (int u = 0; u < mDashBoardDevices.size(); u++) {
                        if (mDashBoardDevices.get(u).getId().equals(part) && i < mDashBoardDevices.size()) {
                            Collections.swap(mDashBoardDevices, u, i);
                        }
                    }
                }
                i++;
            }

        }

    }

    public VideosInformation getRecordings() {
        return mRecordings;
    }

    public void setRecordings(VideosInformation mRecordings) {
        this.mRecordings = mRecordings;
    }

    public ContactPersons getContacts() {
        return mContacts;
    }

    public void setContacts(ContactPersons mContacts) {
        // Stores the result of clone() instead of the argument; the argument must not be null.
        this.mContacts = mContacts.clone();
    }


    /**
     * Clears local session state in this order; resetResidentLocation sends an authenticated
     * request, which is why setAccessToken(null) is the last step.
     */
    public void logOut(Context context, boolean keepResidentLocation) {
        mDashBoardDevices.clear();
        mOauthData.setRefresh_token(null);
        resetStoredRefreshToken(context);
        removeStoredCameras();
        removePinCode(context);
        removeFingerprint(context);
        removeWorksWithTokens(context);
        resetHomeDetails(context);
        resetHomeArea(context);

        if (!keepResidentLocation) {
            // Sends the UNKNOWN state while the access token is still stored; securePost reads the
            // token at call time, so clearing it afterwards does not affect this request.
            resetResidentLocation(context);
        }

        setAccessToken(context, null);
    }





    private void removeStoredCameras() {
        setAccountCameras(null);
    }

    /**
     * Fire-and-forget request; all listener callbacks are empty.
     */
    private void resetResidentLocation(Context context) {
        updateResidentLocation(context, Resident.State.UNKNOWN, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Removes the registered geofence and resets the related preferences, re-enabling the geofence
     * dialog.
     */
    private void resetHomeArea(Context context) {
        new GeofenceManager(context).removeGeofence();
        QueryPreferences.setGeofenceEnabled(context, false);
        QueryPreferences.setGeofenceDialogShow(context, true);
        QueryPreferences.setGeofenceTarget(context, null);
        QueryPreferences.setGeofenceZoom(context, 0f);
    }

    private void resetHomeDetails(Context context) {
        QueryPreferences.setHomeTarget(context, null);
        QueryPreferences.setAutoArmEnabled(context, false);
        QueryPreferences.setBatteryDialogShow(context, true);
    }

    private void resetStoredRefreshToken(Context context) {
        QueryPreferences.setStoredRefreshToken(context, null);
    }




    public static long getLastTimeShown(Context context) {
        return QueryPreferences.getLastTimeShown(context);
    }

    public static void setLastTimeShown(Context context, long lastTimeShown) {
        QueryPreferences.setLastTimeShown(context, lastTimeShown);
    }

    /**
     * Gson returns null for a null stored string, which becomes an empty list here.
     */
    public static List<String> getCurrentDeviceIssues(Context context) {
        String JsonString = QueryPreferences.getCurrentIssuesCount(context);
        List<String> issues = getListFromJsonString(JsonString);
        return issues != null ? issues : new ArrayList<>();
    }

    public static void setCurrentIssuesCount(Context context, List<String> deviceIssuesList) {
        String JsonString = getJsonStringFromList(deviceIssuesList);
        QueryPreferences.setCurrentIssuesCount(context, JsonString);
    }


    //Convert a String to List<String> with Gson
    public static List<String> getListFromJsonString(String gsonString) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson returns null for null input; getCurrentDeviceIssues turns that into an empty list.
        List<String> stList = gson.fromJson(gsonString, type);
        return stList;
    }

    //Convert a List<String> to String with Gson
    public static String getJsonStringFromList(List<String> stList) {
        Gson gson = new Gson();
        String jsonStFromListOfObj = gson.toJson(stList);
        return jsonStFromListOfObj;
    }

    /**
     * Empties the lists inside the cached objects instead of dropping them, so code holding those
     * objects also sees them empty; accessoryList and deviceIssues are not touched.
     */
    public void cleanAllDevices() {
        if (mAccountCameras != null && mAccountCameras.getCameras() != null)
            mAccountCameras.getCameras().clear();

        if (mThermostats != null && mThermostats.getThermostats() != null)
            mThermostats.getThermostats().clear();

        if (mSmartPlugs != null && mSmartPlugs.getSmartPlugs() != null)
            mSmartPlugs.getSmartPlugs().clear();

        if (mDashBoardDevices != null) {
            mDashBoardDevices.clear();
        }
    }

    public int getNewNotificationsQuantity() {
        return mNewNotificationsQuantity;
    }

    public void setNewNotificationsQuantity(int mNewNotificationsQuantity) {
        this.mNewNotificationsQuantity = mNewNotificationsQuantity;
    }

    public int getLastNotificationsQuantity() {
        return mLastNotificationsQuantity;
    }

    public void setLastNotificationsQuantity(int mLastNotificationsQuantity) {
        this.mLastNotificationsQuantity = mLastNotificationsQuantity;
    }


    public long getLastTokenTime() {
        return mLastTokenTime;
    }

    public void setLastTokenTime(long mLastTokenTime) {
        this.mLastTokenTime = mLastTokenTime;
    }

    /**
     * An empty stored string still counts as available, since only null is checked.
     */
    public boolean isRefreshTokenAvailable(Context context) {
        return getRefreshToken(context) != null;
    }

    public static boolean isDemoAccount(Context context) {
        return QueryPreferences.isDemo(context);
    }


    /**
     * Deletes the push client registration with that token id.
     */
    public void unregisterPushAccount(Context context, String tokenId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_PUSH_SECURE + tokenId;
        secureDelete(context, URL, listener);
    }

    public GeneralHomeDetailsDto getHomeDetails() {
        return homeDetails;
    }

    /**
     * Joins only non-empty parts with ", ". Example: zip "Z", city "C", no country gives "Z, C, "
     * with the trailing separator; no cached details gives "".
     */
    public String getAddressLine() {

        GeneralHomeDetailsDto homedetails = getHomeDetails();
        if (homedetails == null) return "";

        String zipCode = getHomeDetails().getZipCode();
        String city = getHomeDetails().getCity();
        String country = getHomeDetails().getCountry();

        String address = "";
        if (zipCode != null && zipCode.length() > 0) {
            address = zipCode + ", ";
        }

        if (city != null && city.length() > 0) {
            address += city + ", ";
        }

        if (country != null && country.length() > 0) {
            address += country;
        }

        return address;
    }

    public void setHomeDetails(GeneralHomeDetailsDto homeDetails) {
        this.homeDetails = homeDetails;
    }

    /**
     * POSTs a partner registration serialized with Jackson to the home-partner endpoint.
     */
    private void registerIntegration(Context context, HomePartnerDto registerHomePartnerDTO, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_PARTNER_INTEGRATION;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(registerHomePartnerDTO);

        } catch (IOException e) {
            listener.onError(0);
        }

        securePost(context, URL, data, "application/json", listener);
    }

    /**
     * Registers a partner account with only the type id and account id set; on success the
     * server-assigned id is kept in the matching Integration slot, and errors are ignored.
     */
    public void registerEnecoToonIntegration(final Context context, String accountId) {
        HomePartnerDto registerDto = new HomePartnerDto(null, null, IntegrationType.ENECO_TOON.getId(), accountId);
        registerIntegration(context, registerDto, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                HomePartnerDto obtainedPartnerDto = LordemexFetcher.getHomePartner(response);
                if (obtainedPartnerDto != null) {
                    Integration.setEnecoToonIntegrationId(context, obtainedPartnerDto.getId()); // Eneco Toon has its own slot
                }
            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Same flow as the method above for another integration type; the returned id goes to its own
     * Integration slot.
     */
    public void registerPhilipsIntegration(final Context context, String accountId) {
        HomePartnerDto registerDto = new HomePartnerDto(null, null, IntegrationType.PHILIPS.getId(), accountId);
        registerIntegration(context, registerDto, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                HomePartnerDto obtainedPartnerDto = LordemexFetcher.getHomePartner(response);
                if (obtainedPartnerDto != null) {
                    Integration.setPhilipsIntegrationId(context, obtainedPartnerDto.getId());
                }
            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Same flow with the type given as a literal id; the returned id is saved through
     * Integration.setMozaiqIntegrationId.
     */
    public void registerMozaiqIntegration(final Context context, String accountId) {
        HomePartnerDto registerDto = new HomePartnerDto(null, null, Integer.valueOf(5), accountId);
        registerIntegration(context, registerDto, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                HomePartnerDto obtainedPartnerDto = LordemexFetcher.getHomePartner(response);
                if (obtainedPartnerDto != null) {
                    Integration.setMozaiqIntegrationId(context, obtainedPartnerDto.getId());
                }
            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    private void unregisterIntegration(Context context, Integer integrationId, final LordemexHttpHandlerListener listener) {
        // The Integer id is concatenated into the path, so a null id appears as the text null.
        final String URL = BASE_URL + URL_PARTNER_INTEGRATION + integrationId;
        secureDelete(context, URL, listener);
    }

    /**
     * Deletes the id held in the Philips Integration slot and resets that slot to 0 on success;
     * both error overloads forward only the status code.
     */
    public void unregisterTriggiIntegration(final Context context, final LordemexHttpHandlerListener listener) {

        Integer id = Integration.getPhilipsIntegrationId(context);
        unregisterIntegration(context, id, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                Integration.setPhilipsIntegrationId(context, 0);
                listener.onSuccess(response);
            }

            @Override
            public void onError(int statusCode) {
                listener.onError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                listener.onError(statusCode);
            }
        });
    }

    /**
     * Deletes the stored integration id and resets its slot to 0 on success; a reason from the
     * server is dropped, only the status code is forwarded.
     */
    public void unregisterEnecoToonIntegration(final Context context, final LordemexHttpHandlerListener listener) {

        Integer id = Integration.getEnecoToonIntegrationId(context); // Eneco Toon has its own slot
        unregisterIntegration(context, id, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                Integration.setEnecoToonIntegrationId(context, 0); // Eneco Toon has its own slot
                listener.onSuccess(response);
            }

            @Override
            public void onError(int statusCode) {
                listener.onError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                listener.onError(statusCode);
            }
        });
    }

    /**
     * Overload without a listener: same delete, slot reset on success, failures ignored.
     */
    public void unregisterTriggiIntegration(final Context context) {

        Integer id = Integration.getPhilipsIntegrationId(context);
        unregisterIntegration(context, id, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                Integration.setPhilipsIntegrationId(context, 0);
            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Same delete-and-reset pattern for the remaining integration slot.
     */
    public void unregisterMozaiqIntegration(final Context context, final LordemexHttpHandlerListener listener) {

        Integer id = Integration.getMozaiqIntegrationId(context);
        unregisterIntegration(context, id, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                Integration.setMozaiqIntegrationId(context, 0);
                listener.onSuccess(response);
            }

            @Override
            public void onError(int statusCode) {
                listener.onError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                listener.onError(statusCode);
            }
        });
    }

    public void getPartnerKey(Context context, final String type, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PARTNER_KEY, type);
        // Goes through perform with de-duplication on, so a repeated call while the first is
        // running returns without a callback.
        perform(context, URL, 0, true, true, listener);
    }

    public void getTriggiPartnerKey(Context context, final LordemexHttpHandlerListener listener) {
        // Same as getPartnerKey with the type fixed to the literal 2 in the path.
        final String URL = BASE_URL + String.format(URL_PARTNER_KEY, Integer.valueOf(2));
        perform(context, URL, 0, true, true, listener);
    }

    public void getResidentsBasic(Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENTS_SECURE_BASIC;
        secureGet(context, URL, listener);
    }

    public void getResidentsAuth(Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENTS_SECURE_AUTH;
        secureGet(context, URL, listener);
    }

    /**
     * Sends the basic resident fields with POST to a path ending in the resident id, while
     * updateResident sends the full edit object with PUT.
     */
    public void updateResidentBasic(Context context, Resident resident, final LordemexHttpHandlerListener listener) {
        ResidentBasicDto residentBasicDto = new ResidentBasicDto(resident);
        final String URL = BASE_URL + URL_RESIDENT_UPDATE_SECURE_BASIC + resident.getResidentId();
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(residentBasicDto);
        } catch (IOException e) {
            listener.onError(0);
        }

        securePost(context, URL, data, "application/json", listener);
    }

    public void updateResident(Context context, Resident resident, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENT_UPDATE_SECURE;
        ResidentEditDto residentData = new ResidentEditDto(resident);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(residentData);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * DELETE with the numeric id appended to the resident path.
     */
    public void deleteResident(Context context, int residentId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENT_REMOVE_SECURE + residentId;
        secureDelete(context, URL, listener);
    }

    /**
     * Contacts are deleted by appending the id to the contacts path; the parameter name refers to
     * residents, but the path is the contact one.
     */
    public void deleteContact(Context context, int residentId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONTACTS_SECURE + residentId;
        secureDelete(context, URL, listener);
    }

    public void deleteAccessory(Context context, int accessoryId, final LordemexHttpHandlerListener listener) {
        // The int id fills the %s of the device path, e.g. 12 gives ".../v1/device/12".
        final String URL = BASE_URL + String.format(URL_ACCESSORY_DELETE_SECURE, accessoryId);
        secureDelete(context, URL, listener);

    }

    /**
     * New residents are created with POST; the body comes from ResidentAddDto.
     */
    public void saveResident(Context context, Resident resident, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENT_ADD_SECURE;
        ResidentAddDto residentData = new ResidentAddDto(resident);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(residentData);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    /**
     * Recordings are deleted with a POST carrying the selection in the body, not with DELETE.
     */
    public void deleteRecordings(Context context, String cameraId, RecordingsDeleteBody body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_DELETE_RECORDINGS, cameraId);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    public void deleteRecordingsByDate(Context context, String cameraId, RecordingsByDateDeleteBody body, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_DELETE_RECORDINGS_BY_DATE, cameraId);
        // Uses CustomObjectMapper rather than a plain ObjectMapper, so this body follows that
        // mapper's serialization settings.
        ObjectWriter ow = new CustomObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(body);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    /**
     * Writes the plug's editable fields, taken from PlugEditDto, with PUT to its detail path.
     */
    public void savePlugPreferences(Context context, SmartPlug smartPlug, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + String.format(URL_PLUG_DETAILS_SECURE, smartPlug.getId());
        PlugEditDto plugEdit = new PlugEditDto(smartPlug);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(plugEdit);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * PUTs the siren status to the same path getSirenStatus reads.
     */
    public void updateSirenStatus(Context context, SirenStatus sirenStatus, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_SIREN_STATUS_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(sirenStatus);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Confirmation beep setting is written with PUT to the path getConfirmationBeep reads.
     */
    public void updateConfirmationBeep(Context context, ConfirmationBeep confirmationBeep, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_CONFIRMATION_BEEP_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(confirmationBeep);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * Gateway delays are written with PUT to the path getDelays reads.
     */
    public void updateGatewayDelays(Context context, GatewayDelays gatewayDelays, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_DELAYS_SECURE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(gatewayDelays);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    /**
     * PUTs gateway preferences to the schedule preferences path.
     */
    public void updateGatewayPreferences(Context context, GatewayStatus gatewayStatus, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GATEWAY_PREFERENCES;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(gatewayStatus);
        } catch (IOException e) {
            Log.d("LogSave", "error: " + e.getLocalizedMessage());
            listener.onError(0);
        }
        securePut(context, URL, data, listener);
    }

    public void getAddressDetails(Context context, LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_HOME_DETAILS;
        secureGet(context, URL, listener);
    }

    /**
     * Address changes are POSTed to the home-details path that getAddressDetails reads.
     */
    public void updateAddressDetails(Context context, HouseDetails houseDetails, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_HOME_UPDATE;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(houseDetails);
        } catch (IOException e) {
            listener.onError(0);
        }
        securePost(context, URL, data, "application/json", listener);
    }

    /**
     * Wraps the listener so the request and its outcome are written to the geofence log before the
     * caller is told.
     */
    public void setAutoArmEnabled(final Context context, boolean enabled, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_AUTO_ARM;
        AutoArmDto autoArmDto = new AutoArmDto(enabled);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(autoArmDto);
        } catch (IOException e) {
            listener.onError(0);
        }
        QueryPreferences.addGeofenceLog(context, "NW: Requesting AutoArm enabled ...");
        QueryPreferences.addGeofenceLog(context, "\n" + data + "\n");

        securePost(context, URL, data, "application/json", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                QueryPreferences.addGeofenceLog(context, "AutoArm request successful");
                listener.onSuccess(response);
            }

            @Override
            public void onError(int statusCode) {
                QueryPreferences.addGeofenceLog(context, "AutoArm request failed with code " + statusCode);
                listener.onError(statusCode);
            }

            // A server reason is dropped here: both error overloads end in the one-argument
            // onError.
            @Override
            public void onError(int statusCode, String errorMessage) {
                onError(statusCode);
            }
        });
    }

    /**
     * Posts the resident's presence state and writes each step to the geofence log.
     */
    public void updateResidentLocation(final Context context, Resident.State state, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_RESIDENT_LOCATION;
        ResidentLocationDto residentLocationDto = new ResidentLocationDto(state);
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String data = "";
        try {
            data = ow.writeValueAsString(residentLocationDto);
        } catch (IOException e) {
            listener.onError(0);
        }
        QueryPreferences.addGeofenceLog(context, "\n" + data + "\n");
        QueryPreferences.addGeofenceLog(context, "NW: Updating Resident Location ...");

        final String finalBodyJSON = data;
        // Allows one re-authentication for this update; the retry after it goes straight to the
        // caller's listener.
        final boolean[] reauthRetick = {true};
        securePost(context, URL, data, "application/json", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                QueryPreferences.addGeofenceLog(context, "Successfully updated Resident Location");
                listener.onSuccess(response);
            }

            @Override
            public void onError(int statusCode) {
                // When Http response code is 'UNAUTHORIZED'
                if (statusCode == 401 && reauthRetick[0]) {
                    QueryPreferences.addGeofenceLog(context, "Request failed with code 401, Reauthenticating ...");
                    authenticate(context, "1234", new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            QueryPreferences.addGeofenceLog(context, "Reauthentication successful retrying the previous request ...");
                            // Sends the same body again with the caller's own listener, so the
                            // retry's result reaches the caller directly.
                            securePost(context, URL, finalBodyJSON, "application/json", listener);

                        }

                        @Override
                        public void onError(int statusCode) {
                            QueryPreferences.addGeofenceLog(context, "Reauthentication failed, exiting with error code 0");
                            listener.onError(0);

                        }

                        @Override
                        public void onError(int statusCode, String errorMessage) {
                            QueryPreferences.addGeofenceLog(context, "Reauthentication failed, exiting with error code 0");
                            listener.onError(0);
                        }
                    });
                    reauthRetick[0] = false;
                } else if (!reauthRetick[0]) {
                    QueryPreferences.addGeofenceLog(context, "Failed to update resident location - no retries left, exit with status 0");
                    listener.onError(0);
                }
                QueryPreferences.addGeofenceLog(context, "Failed to update resident location " + statusCode);
                listener.onError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                QueryPreferences.addGeofenceLog(context, "Failed to update resident location " + statusCode);
                listener.onError(statusCode, errorMessage);
            }
        });
    }

    /**
     * Same URL as getAccesoires.
     */
    public void getAccessories(Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_ACCESSORIES;
        secureGet(context, URL, listener);
    }

    public void getPartnerIntegrations(Context context, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_GET_PARTNER_INTEGRATIONS;
        secureGet(context, URL, listener);
    }

    /**
     * Deletes by id under the partner path, unlike unregisterIntegration, which uses the
     * home-partner path.
     */
    public void deleteIntegration(Context context, int integrationId, final LordemexHttpHandlerListener listener) {
        final String URL = BASE_URL + URL_DELETE_PARTNER_INTEGRATION + integrationId;
        secureDelete(context, URL, listener);
    }

    /**
     * Only builds the snapshot URL for a recording id; no request is sent.
     */
    public static String getSnapshotUrl(String id) {
        final String URL = BASE_URL + String.format(URL_RECORDING_SNAPSHOT, id);
        return URL;
    }

    /**
     * Searches the cached camera list by id; returns null when no list is cached or no id matches.
     */
    public Camera fetchCamera(final String cameraId) {
        if (getAccountCameras() == null) {
            return null;
        }
        for (Camera camera : getAccountCameras().getCameras()) {
            if (camera.getId().equals(cameraId)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Changes the cached camera's SSID only; the camera list must be cached, since
     * getAccountCameras() is not checked for null here.
     */
    public void updateCameraNetwork(final String cameraId, final String networkId) {
        for (Camera camera : getAccountCameras().getCameras()) {
            if (camera.getId().equals(cameraId)) {
                camera.setSsid(networkId);
                break;
            }
        }
    }

    /**
     * Falls back to "not available" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String packageVersion = "not available";

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            packageVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return packageVersion;
    }

    /**
     * Example: versionName "X" gives "platform=android/version=X/app_type=alarmsystem", sent as
     * X-Mobile-Application-Context on every secure request.
     */
    public static String getVersionHeader(Context context) {
        String appLabel = "app_type=alarmsystem";

        String versionName = LordemexRestClient.getVersionName(context);
        String rawVersion = "version=" + versionName;

        String platformLabel = "platform=android";

        return platformLabel + "/" + rawVersion + "/" + appLabel;
    }

    /**
     * Custom keys are set on the Crashlytics instance before the exception is recorded, so they
     * are attached to this report and stay set for later ones.
     */
    public static void sendNonFatalCrash(String errorCode, String errorName, String userName, String homeId, String statusCode) {
        FirebaseCrashlytics.getInstance().setCustomKey("errorCode", errorCode);
        FirebaseCrashlytics.getInstance().setCustomKey("errorName", errorName);
        FirebaseCrashlytics.getInstance().setCustomKey("userName", userName);
        FirebaseCrashlytics.getInstance().setCustomKey("homeId", homeId);
        FirebaseCrashlytics.getInstance().setCustomKey("statusCode", statusCode);
        FirebaseCrashlytics.getInstance().recordException(new Exception(errorName));
    }

    /**
     * Parses the stored user JSON with Gson; returns null when nothing is stored, which
     * logNonFatalError relies on its catch block to absorb.
     */
    public static Resident getCurrentUser(Context context) {
        Gson gson = new Gson();
        String userJson = QueryPreferences.getCurrentUser(context);
        Resident resident = gson.fromJson(userJson, Resident.class);
        return resident;

    }

    public void setAccessories(Accessories accessories) {
    }
}
