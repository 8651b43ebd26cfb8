/*
 * Wraps the remote rule and account REST API behind one process-wide instance that shares a single
 * static AsyncHttpClient. Each public request method builds a URL from BASE_API_URL or
 * BASE_CHANNEL_URL and a path, and may first serialize a rule object to JSON with Jackson. It then
 * calls performTriggi, which sets the stored token as the x-access-token header and sends a GET,
 * POST, PUT or DELETE. When autoRefreshSession is set, a missing token or a 401 JSON-object
 * failure calls authenticateTriggi, which stores a new token and re-runs the request.
 * authErrorAttempts caps how often that happens, and credentials and the token live in
 * QueryPreferences.
 */
package com.lordemex.api;

import android.content.Context;

import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class TriggiRestClient {

    /**
     * authErrorAttempts is incremented before it is compared with ">", so a request can trigger at
     * most three re-authentications in a row: the counter goes 1, 2, 3 with each retry, and on
     * reaching 4 it resets to 0 and onError(401) is reported.
     */
    private static final int MAX_ERROR_ATTEMPTS = 3;

    private static final String TRIGGETS_URL = "/v1/triggsets/";
    /**
     * 30 * 1000 = 30000 ms, applied to the shared client in the constructor.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final String BASE_URL = "https://connect.triggi.com";
    private static final String BASE_API_URL = BASE_URL + "/api";
    /**
     * Only getEnecoDeviceDetails builds its URL on this channel base; every other request uses
     * BASE_API_URL.
     */
    private static final String BASE_CHANNEL_URL = BASE_URL + "/channel";

    private static final String ACCOUNT_URL = "/v1/user/account/";
    /**
     * Asks for units filtered by type and channel, with connectDetails=1 in the query.
     */
    private static final String PHILIPS_LIGHTS_URL = "/v1/units?type=hue-light&channel=philips-hue&connectDetails=1";
    /**
     * Posting a rule body to one of these triggset paths creates that rule, and sending a DELETE
     * to the same path removes it; the last path segment is the rule name that the
     * isAny...RulesActive checks compare against.
     */
    private static final String LIGHT_ALARM_URL = "/v1/triggsets/lordemex_alarm";
    private static final String PRESENCE_URL = "/v1/triggsets/lordemex_presence";
    private static final String LIGHTS_OUT_URL = "/v1/triggsets/lordemex_armed";


    private static final String ENECO_DEVICES_URL =
            "/v1/units?type=thermostat&channel=eneco-toon&connectDetails=1";
    /**
     * %s is filled by String.format in getEnecoDeviceDetails and becomes the endpoint query
     * parameter.
     */
    private static final String ENECO_DEVICE_DETAILS = "/eneco-toon/thermostatDetails?endpoint=%s";

    /**
     * %s is filled with the ruleId passed to setToonRule and deleteToonRule, giving a path under
     * /v1/triggsets/.
     */
    private static final String TOON_RULE = "/v1/triggsets/%s";

    /**
     * %s is filled with the channel account id passed to unlinkTriggiAccount.
     */
    private static final String CHANNEL_ACCOUNTS_URL = "/v1/channelaccounts/%s";
    private static final String UPDATE_URL = "/v1/user/activity";


    /**
     * Set once by getClient and returned on every later call.
     */
    private static TriggiRestClient sTriggiRestClient;
    /**
     * Static, so every instance uses the same client, including its headers, cookie store and
     * timeout; each constructor call sets the cookie store and timeout again on this shared
     * object.
     */
    private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

    /**
     * In-memory holders that callers can read and write through the getters and setters; nothing
     * in this class sends or stores them.
     */
    private TriggiPresenceRule mPresenceRule = new TriggiPresenceRule();
    private TriggiAccontDetails mTriggiAccountDetails = new TriggiAccontDetails();

    /**
     * Shared by every request made through this instance, so failures from different requests add
     * to the same count. It is reset to 0 by any successful response handled in performTriggi, or
     * when the cap is reached.
     */
    private Integer authErrorAttempts = 0;

    /**
     * Gives the shared client a PersistentCookieStore, loopj's cookie store kept in the app's
     * preferences, so cookies survive process restarts.
     */
    public TriggiRestClient(Context context) {

        final PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        mHttpClient.setCookieStore(myCookieStore);
        mHttpClient.setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Double-checked creation under the class lock. Only the context from the first call is used
     * to build the instance, and contexts passed on later calls are ignored.
     */
    public static TriggiRestClient getClient(Context context) {

        if (sTriggiRestClient == null) {
            synchronized (TriggiRestClient.class) {
                if (sTriggiRestClient == null) {
                    sTriggiRestClient = new TriggiRestClient(context);
                    Timber.d("get: First time create LordemexRestClient");
                }
            }

        }
        return sTriggiRestClient;
    }

    /**
     * The stored home id is also sent as the account in authenticateTriggi and as userId in
     * getTriggiAccountStatus.
     */
    public String getHomeId(Context context) {
        String homeId = recoverStoredHomeId(context);
        return homeId;
    }


    public static String getStoredTriggiToken(Context context) {
        return QueryPreferences.getStoredTriggiToken(context);
    }

    private String recoverStoredHomeId(Context context) {
        String userId = QueryPreferences.getStoredHomeId(context);

        return userId;
    }

    /**
     * Reads the ciphertext from preferences and decrypts it with Utils.getDeviceModel() as the
     * first argument. setTriggiPartnerKey encrypts with the same argument, so the stored value can
     * only be read back when that value matches the one used when it was stored.
     */
    public static String getStoredTriggiPartnerKey(Context context) {
        String triggPartnerKeyCipher = QueryPreferences.getTriggPartnerKey(context);

        String triggPartnerKey = LordemexRestClient.decryptString(Utils.getDeviceModel(), triggPartnerKeyCipher);
        return triggPartnerKey;
    }

    /**
     * Only the encrypted form is written to preferences. getStoredTriggiPartnerKey reverses this.
     */
    public static void setTriggiPartnerKey(Context context, String messageString) {
        String cryptedMessage = LordemexRestClient.encriptString(Utils.getDeviceModel(), messageString);
        QueryPreferences.setTriggiPartnerKey(context, cryptedMessage);
    }


    /**
     * Defines URL to be called and what operation to perform with that url
     *
     * @param context - the context
     * @param url     - the URL to be called
     * @param requestMethod - 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
     * @param autoRefreshSession
     * @param entity - the entity to be attached to the requests
     * @param   listener            Http listener
     */
    private void performTriggi(final Context context, final String url, final int requestMethod,
                               final boolean autoRefreshSession, final ByteArrayEntity entity,
                               final LordemexHttpHandlerListener listener) {


        // The token is read from preferences on every call, so when this method re-runs after
        // authenticateTriggi it picks up the token that was just stored.
        final String token = getStoredTriggiToken(context);
        //Check if Triggi session is valid
        if ((token == null) && autoRefreshSession) {
            Timber.d("performTriggi: token is null");
            // When there is no token and refresh is allowed, the request is not sent. This counts
            // as an attempt, the client authenticates first, and the whole call then runs again.
            // If authentication succeeds but no token gets stored, the next run finds null again,
            // and the counter keeps rising until the cap reports 401.
            authErrorAttempts++;
            if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {

                Timber.d("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");

                authErrorAttempts = 0;
                // The listener receives 401 even though no request reached the server on this
                // path.
                listener.onError(401);
                return;
            }
            authenticateTriggi(context, new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(final String message) {
                    Timber.d("onSuccess: Token refreshed successfully");
                    //Call the previous request again
                    performTriggi(context, url, requestMethod, autoRefreshSession, entity, listener);
                }

                @Override
                public void onError(int statusCode) {
                    Timber.d("onError: Authorization unsuccessfull");
                    listener.onError(401);
                }
            });
            return;
        }

        // The header is set on the shared client rather than on this single request, so it stays
        // in place for later requests, including authenticateTriggi's POST.
        mHttpClient.addHeader("x-access-token", token);
        Timber.d("performTriggi: url =" + url);

        // JsonHttpResponseHandler parses the body and dispatches to the overload that matches it:
        // a JSON object, a JSON array, or a raw string when parsing fails.
        JsonHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {

            /**
             * Invoked when the server responds with a requested url (when it returns Json object)
             * Success responses from server.
             * @param statusCode - http response status line
             * @param headers - response headers, if any
             * @param response - the parsed json object found in the server response (if any)
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Timber.d("onSuccess: " + url + " response = " + response.toString());
                // When context is null the listener is never called, so the caller gets neither
                // success nor error.
                if (context == null) {
                    Timber.d("onError: contexts is null");
                    return;
                }

                // A success clears the failure count, so a later 401 on any request gets a full
                // set of retries again.
                authErrorAttempts = 0;
                listener.onSuccess(response.toString());
            }

            /**
             * Invoked when the server responds with a requested url (when it returns Json array)
             * Success responses from server.
             * @param statusCode - http response status line
             * @param headers - response headers, if any
             * @param response - the parsed json array found in the server response (if any)
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Timber.d("onSuccess: " + url + " response = " + response.toString());
                if (context == null) {
                    Timber.d("onError: contexts is null");
                    return;
                }
                authErrorAttempts = 0;

                listener.onSuccess(response.toString());
            }

            /**
             * Invoked when we are able to connect to the server but server sends Json array
             * with an error
             * @param statusCode - http response status line
             * @param headers - response headers, if any
             * @param throwable - an exception that might have been thrown
             * @param errorResponse - the parsed json array found in the server response (if any)
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Timber.d("onFailure() " + url + " called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                // Failures whose body is a JSON array are passed straight through with their
                // status code, with no session retry, even for a 401.
                listener.onError(statusCode);
            }

            /**
             * Invoked when we are able to connect to the server but server responds with the error
             * @param statusCode - http response status line
             * @param headers - response headers, if any
             * @param throwable - an exception that might have been thrown
             * @param errorResponse - the parsed json object found in the server response (if any)
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This is the only failure overload that tries to recover the session.
                if (context == null) {
                    Timber.d("onSuccess: " + url + " contexts is null");
                    return;
                }

                Timber.d("onFailure: statusCode = " + statusCode + " url = " + url);

                //If the session expired try to recover it.
                if ((statusCode == 401) && autoRefreshSession) {

                    Timber.d("onFailure: " + url + " session expired. attempt = " + String.valueOf(authErrorAttempts));
                    // This is the same counter used by the missing-token path, so both paths share
                    // the three-attempt cap.
                    authErrorAttempts++;
                    if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {

                        Timber.d("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");

                        authErrorAttempts = 0;
                        listener.onError(401);
                        return;
                    }

                    authenticateTriggi(context, new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(final String message) {
                            Timber.d("onSuccess: " + url + " session recovered, try to repeat request");
                            if (context == null) {
                                Timber.d(("onError: contexts is null"));
                                return;
                            }
                            //Call the previous request again
                            performTriggi(context, url, requestMethod, autoRefreshSession, entity, listener);

                        }

                        @Override
                        public void onError(int code) {
                            Timber.d("onError: " + url + " Could not recover session " + statusCode
                                    + " url = " + url);

                            if (context == null) {
                                Timber.d(("onError: contexts is null"));
                                return;
                            }

                            Timber.d("onError: Authorization unsuccessfull");
                            // The original caller always receives 401 here, whatever code the
                            // authentication failure carried.
                            listener.onError(401);

                        }
                    });

                } else {

                    listener.onError(statusCode);
                }

            }

            /**
             * Invoked when the server responds normally but Json parsing failed (response is not Json)
             * @param statusCode - http response status line
             * @param headers - response headers, if any
             * @param responseString - response string
             * @param throwable - an exception that might have been thrown
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Timber.d("onFailure: " + url + " Socket exception statusCode = " + statusCode
                        + " url = " + url);
                if (context == null) {
                    Timber.d(("onError: contexts is null"));
                    return;
                }

                // This overload covers bodies that are not JSON, and the status code is passed on
                // unchanged without any session retry.
                listener.onError(statusCode);

            }
        };

        // Any requestMethod outside 0 to 3 matches no case, so no request is sent and the listener
        // is never called.
        switch (requestMethod) {

            case 0: // GET
                mHttpClient.get(url, asyncHttpResponseHandler);
                break;
            case 1: // POST
                // POST and PUT attach the entity as application/json. GET and DELETE do not send
                // the entity, and their callers pass null for it.
                mHttpClient.post(context, url, entity, "application/json", asyncHttpResponseHandler);
                break;
            case 2: // PUT
                mHttpClient.put(context, url, entity, "application/json", asyncHttpResponseHandler);

                break;
            case 3: // DELETE
                mHttpClient.delete(url, asyncHttpResponseHandler);
                break;
        }
    }


    /**
     * Authenticates the user in the triggi server
     *
     * @param context  - the context
     * @param listener - The request listener to be called when the request finishes
     */
    public void authenticateTriggi(final Context context, final LordemexHttpHandlerListener listener) {

        // The request body is built from the decrypted partner key and the stored home id.
        final String partnerKey = getStoredTriggiPartnerKey(context);
        final String account = getHomeId(context);
        TriggiAuthenticationRequest triggiAuthenticationRequest = new TriggiAuthenticationRequest(partnerKey, account);

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String json = "";
        try {
            // Jackson serialization can throw IOException, and that is reported to the listener as
            // onError(0).
            json = ow.writeValueAsString(triggiAuthenticationRequest);
            ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            final String url = BASE_API_URL + ACCOUNT_URL;
            Timber.d("authenticateTriggi: = " + url);

            // Posted directly on the shared client instead of through performTriggi, so
            // authentication itself is never retried and does not touch authErrorAttempts.
            mHttpClient.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Timber.d("authenticateTriggi: onSuccess");

                    if (context == null) {
                        Timber.d("authenticateTriggi client.post onSuccess: context is null");
                        return;
                    }

                    // The token is stored only when the response parses. onSuccess is called
                    // either way, so a response without a token still counts as success for the
                    // caller.
                    TriggiAuthenticationResponse triggiAuthenticationResponse = TriggiFetcher.getAuthenticationResponse(response.toString());

                    if (triggiAuthenticationResponse != null) {
                        setTriggiToken(context, triggiAuthenticationResponse.getToken());
                    }

                    listener.onSuccess(response.toString());
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Timber.d("authenticateTriggi securePost: onFailure() " +
                            "called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");

                    if (context == null) {
                        return;
                    }

                    // The server status is passed through unchanged. performTriggi replaces it
                    // with 401 when it reports the failure to its own caller.
                    listener.onError(statusCode);
                    if (errorResponse != null) {
                        Timber.d("authenticateTriggi: onFailure: errorResponse = " + errorResponse.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Timber.d("authenticateTriggi: onFailure: Socket exception");
                    listener.onError(statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Timber.d("Triggi securePost: onFailure: Socket exception");

                    listener.onError(statusCode);
                }
            });

        } catch (IOException e) {
            listener.onError(0);
        }
    }

    /**
     * Overwrites the stored token. Storing null makes isLinkedToTriggi return false, and makes the
     * next request that allows refresh authenticate first.
     */
    public static void setTriggiToken(final Context context, final String token) {
        QueryPreferences.setStoredTriggiToken(context, token);
    }

    public static String getPhilipsLinkUrl(Context context) {

        // Uses Context.getString with format arguments to fill the string resource with BASE_URL
        // and the stored token; the token may be null if the client has never authenticated.
        return context.getString(R.string.philips_hue_link_url, BASE_URL, getStoredTriggiToken(context));
    }


    public void getPhilipsLights(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + PHILIPS_LIGHTS_URL;
        // A GET with session refresh allowed.
        performTriggi(context, url, 0, true, null, listener);
    }

    public void getTriggiRules(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + TRIGGETS_URL;
        // Refresh is turned off here, so a 401 reaches the listener directly and no authentication
        // is attempted.
        performTriggi(context, url, 0, false, null, listener);
    }

    public void setTriggiLightAlarm(final Context context, TriggiLightAlarmRule triggiLightAlarmRule,
                                    LordemexHttpHandlerListener listener) {

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String json = "";
        try {
            // The rule object is serialized with Jackson's pretty printer, and the bytes become
            // the POST body.
            json = ow.writeValueAsString(triggiLightAlarmRule);

        } catch (IOException e) {
            Timber.d("setTriggiLightAlarm: Error, cannot set the light alarm rule.");

            listener.onError(0);
        }
        Timber.d("setTriggiLightAlarm: " + json);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        final String url = BASE_API_URL + LIGHT_ALARM_URL;
        // A POST with refresh allowed. deleteTriggiLightAlarm sends a DELETE to this same path.
        performTriggi(context, url, 1, true, entity, listener);
    }

    public void setTriggiLightsOut(final Context context, TriggiLightsOutRule triggiLightsOutRule,
                                   LordemexHttpHandlerListener listener) {

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String json = "";
        try {
            json = ow.writeValueAsString(triggiLightsOutRule);

        } catch (IOException e) {
            Timber.d("setTriggiLightsOut: Error, cannot set the lights out rule.");

            listener.onError(0);
        }
        Timber.d("setTriggiLightsOut: " + json);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        final String url = BASE_API_URL + LIGHTS_OUT_URL;
        // Lights-out is stored under the lordemex_armed triggset name.
        performTriggi(context, url, 1, true, entity, listener);
    }

    public void deleteTriggiLightAlarm(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + LIGHT_ALARM_URL;
        // A DELETE to the path that setTriggiLightAlarm posts to.
        performTriggi(context, url, 3, true, null, listener);
    }

    public void deleteTriggiLightsOut(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + LIGHTS_OUT_URL;
        // A DELETE to the path that setTriggiLightsOut posts to.
        performTriggi(context, url, 3, true, null, listener);
    }

    public void setPresenceSiulation(final Context context, TriggiPresenceRule triggiPresenceRule,
                                     LordemexHttpHandlerListener listener) {

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String json = "";
        try {
            // The triggiPresenceRule argument is serialized, not the mPresenceRule field.
            json = ow.writeValueAsString(triggiPresenceRule);

        } catch (IOException e) {
            Timber.d("setPresenceSiulation: Error, cannot set the light alarm rule.");

            listener.onError(0);
        }
        Timber.d("setPresenceSiulation: " + json);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        final String url = BASE_API_URL + PRESENCE_URL;
        // A POST to PRESENCE_URL, a name that isAnyPhilipsRulesActive checks.
        performTriggi(context, url, 1, true, entity, listener);
    }

    public void deletePresenceSimulation(final Context context, LordemexHttpHandlerListener listener) {

        final String url = BASE_API_URL + PRESENCE_URL;
        // A DELETE to the path that setPresenceSiulation posts to.
        performTriggi(context, url, 3, true, null, listener);
    }


    public void setToonRule(final Context context, TriggiToonRule triggiToonRule,
                            String ruleId, LordemexHttpHandlerListener listener) {

        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        String json = "";
        try {
            json = ow.writeValueAsString(triggiToonRule);

        } catch (IOException e) {
            Timber.d("setToonRule: Error, cannot set the light alarm rule.");

            listener.onError(0);
        }
        Timber.d("setToonRule: " + json);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        // For example, ruleId "lordemex_toon_home" gives BASE_API_URL +
        // "/v1/triggsets/lordemex_toon_home", which is one of the names isAnyEnecoRulesActive
        // matches.
        final String url = BASE_API_URL + String.format(TOON_RULE, ruleId);
        performTriggi(context, url, 1, true, entity, listener);
    }

    public void deleteToonRule(final Context context, String ruleId, LordemexHttpHandlerListener listener) {

        final String url = BASE_API_URL + String.format(TOON_RULE, ruleId);
        // The same path that setToonRule builds for this ruleId.
        performTriggi(context, url, 3, true, null, listener);
    }


    public void unlinkTriggiAccount(final Context context, final String channelAccountId,
                                    LordemexHttpHandlerListener listener) {

        final String url = BASE_API_URL + String.format(CHANNEL_ACCOUNTS_URL, channelAccountId);
        // A DELETE to the channel account path, with refresh allowed.
        performTriggi(context, url, 3, true, null, listener);
    }

    public void getTriggiAccountStatus(final Context context, LordemexHttpHandlerListener listener) {
        // The decrypted partner key and the home id are appended to the query string exactly as
        // they are. Refresh is off, so this status check never triggers authentication.
        final String url = BASE_API_URL + ACCOUNT_URL + "?partnerKey="
                + getStoredTriggiPartnerKey(context) + "&userId=" + getHomeId(context);

        performTriggi(context, url, 0, false, null, listener);
    }

    public void deleteTriggiAccount(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + ACCOUNT_URL;
        // A DELETE to ACCOUNT_URL with refresh allowed.
        performTriggi(context, url, 3, true, null, listener);
    }


    public void refreshPhilipsDevices(final Context context, LordemexHttpHandlerListener listener) {
        final String message = "";
        Timber.d("refreshPhilipsDevices: " + message);
        // Sends an empty body as a PUT to the activity path, with no session refresh.
        ByteArrayEntity entity = new ByteArrayEntity(message.getBytes());

        final String url = BASE_API_URL + UPDATE_URL;
        performTriggi(context, url, 2, false, entity, listener);
    }

    public String getEnecoLinkUrl(Context context) {

        // Built the same way as getPhilipsLinkUrl, using a different string resource.
        return context.getString(R.string.eneco_toon_link_url, BASE_URL, getStoredTriggiToken(context));
    }

    public void getEnecoDevices(final Context context, LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + ENECO_DEVICES_URL;
        // A GET with session refresh allowed.
        performTriggi(context, url, 0, true, null, listener);
    }

    public void getEnecoDeviceDetails(final Context context, String endpoint,
                                      LordemexHttpHandlerListener listener) {
        // The only request built on the channel base; the endpoint is inserted as a query
        // parameter value.
        final String url = BASE_CHANNEL_URL + String.format(ENECO_DEVICE_DETAILS, endpoint);
        performTriggi(context, url, 0, true, null, listener);
    }


    /**
     * These accessors only hold objects in memory, and they are shared by everyone who uses the
     * singleton.
     */
    public TriggiPresenceRule getPresenceRule() {
        return mPresenceRule;
    }

    public void setPresenceRule(TriggiPresenceRule presenceRule) {
        this.mPresenceRule = presenceRule;
    }

    public TriggiAccontDetails getTriggiAccountDetails() {
        return mTriggiAccountDetails;
    }

    public void setTriggiAccountDetails(TriggiAccontDetails triggiAccountDetails) {
        this.mTriggiAccountDetails = triggiAccountDetails;
    }

    /**
     * Linked means a non-null token is stored; handleLogout leaves it null.
     */
    public boolean isLinkedToTriggi(Context context) {
        return (getStoredTriggiToken(context) != null);
    }

    public static boolean isAlreadyLikedToPhilips(Context context) {
        // Linked means a channel id is stored; handleLogout sets both channel ids to null.
        return (QueryPreferences.getPhilipsChannelId(context) != null);
    }

    public static boolean isAlreadyLikedToEneco(Context context) {
        return (QueryPreferences.getEnecoChannelId(context) != null);
    }

    /**
     * Method to verify weather there are any active rules
     * @param triggiRules - list of rules
     * @return - true if any rules is active false otherwise.
     */
    public static boolean isAnyPhilipsRulesActive(List<TriggiRule> triggiRules) {
        if ((triggiRules == null) || triggiRules.isEmpty()) {
            return false;
        }

        // Names are matched exactly. Only lordemex_presence and lordemex_alarm count here, and
        // lordemex_armed does not.
        for (TriggiRule triggiRule : triggiRules) {
            if (triggiRule.getName().equals("lordemex_presence")
                    || triggiRule.getName().equals("lordemex_alarm")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyEnecoRulesActive(List<TriggiRule> triggiRules) {
        if ((triggiRules == null) || triggiRules.isEmpty()) {
            return false;
        }

        for (TriggiRule triggiRule : triggiRules) {
            // True on the first rule named with one of these three names. An empty or null list
            // gives false.
            if (triggiRule.getName().equals("lordemex_toon_away")
                    || triggiRule.getName().equals("lordemex_toon_asleep")
                    || triggiRule.getName().equals("lordemex_toon_home")) {
                return true;
            }
        }
        return false;
    }

    public void handleLogout(Context context) {
        // Home id and partner key are overwritten with an empty string, and the partner key is
        // written directly without going through setTriggiPartnerKey's encryption.
        // authErrorAttempts, the in-memory rule fields and the cookie store are not reset here.
        QueryPreferences.setStoredHomeId(context, "");
        QueryPreferences.setTriggiPartnerKey(context, "");
        QueryPreferences.setStoredTriggiToken(context, "");
        // The token is first set to an empty string and then to null, so null is the value that
        // remains.
        setTriggiToken(context, null);
        QueryPreferences.setEnecoChannelId(context, null);
        QueryPreferences.setPhilipsChannelId(context, null);
        Integration.setTriggiIntegrationId(context, 0);
    }

}
