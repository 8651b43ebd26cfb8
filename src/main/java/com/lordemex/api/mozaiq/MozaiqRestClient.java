/*
 * Wraps a cloud service's REST endpoints behind one shared AsyncHttpClient and reports every
 * outcome to a LordemexHttpHandlerListener as a string body or an HTTP status code. Each public
 * call builds a URL from BASE_API_URL or BASE_LIVE_URL and, where needed, serializes a DTO to
 * JSON. It then hands the request to performMozaiqRequest. That method first obtains a token
 * through authenticateMozaiq, which stores it in QueryPreferences, and then repeats itself once to
 * send the request with the token in the x-auth-token header. The singleton, the shared HTTP
 * client and the authErrorAttempts counter are shared by all calls, so concurrent requests affect
 * one another's retry count.
 */
package com.lordemex.api.mozaiq;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.mozaiq.dto.MozaiqAdapterDTO;
import com.lordemex.api.mozaiq.dto.MozaiqAuthResponse;
import com.lordemex.api.mozaiq.dto.MozaiqDailyPlanAdapterDTO;
import com.lordemex.api.mozaiq.dto.MozaiqDeviceRequest;
import com.lordemex.api.mozaiq.dto.MozaiqLordemexLoginDTO;
import com.lordemex.api.mozaiq.dto.MozaiqSceneRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.phonegap.lordemex.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client for sending and receiving RESTful data.
 */

public class MozaiqRestClient {

    /**
     * Adapter identifiers are joined into the adapter login URLs and into the cloudproviders
     * filters of the device URLs below.
     */
    private static final String MOZAIQ_LORDEMEX_ADAPTER = "com.lordemex.LordemexAdapter";
    private static final String MOZAIQ_DAILY_PLAN_ADAPTER = "com.lordemex.DailyPlanAdapter";
    /**
     * Public titles that the adapter login methods write into the name or title field of the DTO
     * they send.
     */
    public static final String MOZAIQ_DAILY_PROVIDER_TITLE = "DailyPlan";
    public static final String MOZAIQ_COUNTDOWN_PROVIDER_TITLE = "CountdownTimer";
    public static final String MOZAIQ_STATE_PROVIDER_TITLE = "StateCache";
    public static final String MOZAIQ_OSRAM_PROVIDER_TITLE = "Osram?";
    public static final String MOZAIQ_LORDEMEX_PROVIDER_TITLE = "Lordemex Alarm";
    private static final String MOZAIQ_OSRAM_ADAPTER = "com.emea.lightify.OsramAdapter";
    private static final String MOZAIQ_COUNTDOWN_ADAPTER = "io.mozaiq.CountdownTimerAdapter";
    private static final String MOZAIQ_STATE_ADAPTER = "io.mozaiq.StateCacheAdapter";
    /**
     * Each base URL can be overridden with a JVM system property. The value is read once, when the
     * class loads, so a property set after that has no effect.
     */
    private static final String BASE_API_URL = System.getProperty("lordemex.mozaiq.setup.url", "https://setup.mozaiq.io");
    private static final String BASE_LIVE_URL = System.getProperty("lordemex.mozaiq.live.url", "https://live.mozaiq.io");
    /**
     * The limit is checked with ">", so one authentication is allowed per call. The counter goes 0
     * to 1 and authenticates; a second bump to 2 exceeds the limit and reports 401.
     */
    private static final int MAX_ERROR_ATTEMPTS = 1;
    /**
     * This counter is shared by every request on the singleton client, not kept per request. It is
     * reset to 0 by any successful response, whenever the limit is reached, and when a call with
     * autoRefreshSession starts.
     */
    private int authErrorAttempts;
    /**
     * Applied to the shared client by the constructor, so all requests, including the auth
     * request, time out after 30000 ms.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;  // in ms
    private static final String LOGIN_ADAPTER_URL = "/acceptLogin/";
    /**
     * The %s receives the app's redirect URL scheme in getAuthUrl. The Osram adapter id is fixed
     * into the path when the class loads.
     */
    private static final String LOGIN_FORM_URL = "/loginForm/" + MozaiqRestClient.MOZAIQ_OSRAM_ADAPTER + "?redirect_client_url=%s";
    private static final String FETCH_SCENES_URL = "/listScenes";
    private static final String DELETE_SCENE_URL = "/scene/";
    private static final String UPDATE_SCENE_URL = "/scene/";
    private static final String CREATE_SCENE_URL = "/scene";
    /**
     * Positional arguments: the first is the partner key from resources and the second is the
     * stored home id, which the server receives as userid.
     */
    private static final String AUTH_URL = "/getAuthToken?appkey=%1$s&userid=%2$s";
    private static final String DEVICES_LOGIC_UNIT_URL = "/devices?logicUnitId=%s";
    private static final String DEVICES_URL = "/devices?";
    /**
     * Asks for devices of all five adapters in one comma-separated cloudproviders list, with
     * asString=true.
     */
    private static final String ALL_DEVICES_URL = "/devices?cloudproviders=" + MozaiqRestClient.MOZAIQ_OSRAM_ADAPTER
            + "," + MozaiqRestClient.MOZAIQ_LORDEMEX_ADAPTER + "," + MozaiqRestClient.MOZAIQ_COUNTDOWN_ADAPTER
            + "," + MozaiqRestClient.MOZAIQ_STATE_ADAPTER + "," + MozaiqRestClient.MOZAIQ_DAILY_PLAN_ADAPTER + "&asString=true";
    /**
     * The %s is filled with a logic unit id. getOsramDevices always passes ALARM_LOGIC_UNIT.
     */
    private static final String OSRAM_DEVICES_URL = "/devices?logicUnitId=%s&cloudproviders=" + MozaiqRestClient.MOZAIQ_OSRAM_ADAPTER + "&asString=true";
    private static final String DEVICE_LABEL_URL = "/deviceLabel";
    private static final String UPDATE_DAILY_PLAN = "/rest";
    /**
     * Public identifiers and names for three logic units. Within this class, only ALARM_LOGIC_UNIT
     * is used, in getOsramDevices.
     */
    public static final String LIGHTS_LOGIC_UNIT = "5b92a72d36d1a00001709f0c";
    public static final String ALARM_LOGIC_UNIT = "5b92a8d036d1a00001709f0d";
    public static final String PRESENCE_LOGIC_UNIT = "5b92a64936d1a00001709f0b";
    public static final String LIGHTS_LOGIC_UNIT_NAME = "SceneAlarmOnLightsOff";
    public static final String ALARM_LOGIC_UNIT_NAME = "SceneAlarmWarningLight";
    public static final String PRESENCE_LOGIC_UNIT_NAME = "ScenePresenceSimulation";


    /**
     * The client is static and configured by the single constructor call, so its cookie store,
     * timeout and any headers added through addHeader belong to one client used by every method
     * here.
     */
    private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
    /**
     * The singleton instance, set once by getClient.
     */
    private static MozaiqRestClient sMozaiqRestClient = null;

    /**
     * The cookie store is created from the context of the first getClient call only. Later callers
     * reuse that store because the constructor never runs again.
     */
    private MozaiqRestClient(Context context) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        mHttpClient.setCookieStore(cookieStore);
        mHttpClient.setTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * Double-checked creation under the class lock. After the first call, the context argument is
     * ignored and the existing instance is returned.
     */
    public static MozaiqRestClient getClient(Context contex) {
        if (sMozaiqRestClient == null) {
            synchronized (MozaiqRestClient.class) {
                if (sMozaiqRestClient == null) {
                    sMozaiqRestClient = new MozaiqRestClient(contex);
                    AppLogger.debug("get: First time create MozaiqRestClient");
                }
            }
        }

        return sMozaiqRestClient;
    }


    /**
     * The home id serves as the auth URL's userid and as the userId and homeId fields of the login
     * DTOs.
     */
    private String getHomeId(Context context) {
        String homeId = recoverStoredHomeId(context);
        return homeId;
    }


    /**
     * The stored token is what getMozaiqToken reads on the next performMozaiqRequest. This is how
     * the repeat after authentication picks up the new token.
     */
    @SuppressWarnings("SameParameterValue")
    private static void setMozaiqToken(Context context, String mozaiqToken) {
        QueryPreferences.setStoredMozaiqToken(context, mozaiqToken);
    }

    /**
     * A null result makes performMozaiqRequest authenticate before it sends anything.
     */
    private static String getMozaiqToken(Context context) {
        String token = QueryPreferences.getStoredMozaiqToken(context);

        return token;
    }

    private String recoverStoredHomeId(Context context) {
        String homeId = QueryPreferences.getStoredHomeId(context);
        return homeId;
    }

    /**
     * The partner key comes from a string resource, not from preferences, and becomes the appkey
     * parameter of AUTH_URL.
     */
    private static String getStoredMozaiqPartnerKey(Context context) {
        String partnerId = context.getString(R.string.mozaiq_api_key);
        return partnerId;
    }

    /**
     * requestMethod selects the verb by the codes in the switch below. entity is used only for
     * POST and PUT. Extra headers are added to the shared client before sending. Results and
     * errors reach the listener asynchronously through the response handler.
     */
    private void performMozaiqRequest(
            final Context context,
            final String url,
            final int requestMethod,
            final boolean autoRefreshSession,
            final HttpEntity entity,
            final LordemexHttpHandlerListener listener,
            Header... headers
    ) {
        // Reread from preferences on every call, so the repeat after authenticateMozaiq sees the
        // token it just stored.
        String mozaqToken = getMozaiqToken(context);

        // Authentication runs first when no token is stored or when autoRefreshSession is set.
        // Every public call here except loginLordemexAdapter, which authenticates itself first,
        // passes true, so each of them goes through authenticateMozaiq before its response comes back.
        if (mozaqToken == null || autoRefreshSession) {
            AppLogger.debug("performMozaiqRequest: token is null");
            if (autoRefreshSession) {
                authErrorAttempts = 0; // a new call starts its own count
            }
            // Worked case: a public call with autoRefreshSession true resets the counter to 0 and
            // then raises it to 1. That is not over 1, so it authenticates. If authentication
            // succeeds but stores no token, the repeat finds a null token, raises the counter to 2
            // and reports 401 instead of looping.
            authErrorAttempts++;
            if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {
                AppLogger.debug("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");
                authErrorAttempts = 0;
                listener.onError(HttpStatus.SC_UNAUTHORIZED);
                return;
            }
            // authenticateMozaiq stores the token before calling onSuccess, so the repeat below
            // reads it from preferences.
            authenticateMozaiq(context, new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String response) {
                    AppLogger.debug("onSuccess: Token refreshed successfully");
                    performMozaiqRequest(context, url, requestMethod, false, entity, listener); // no second login before the repeat
                }

                @Override
                public void onError(int httpStatusCode) {
                    AppLogger.debug("onPollingCountExceeded: Authorization unsuccessfull");
                    listener.onError(HttpStatus.SC_UNAUTHORIZED);
                }

                @Override
                public void onError(int httpStatusCode, String message) {
                    // Do nothing
                }
            });
            return; // the request is sent once, by the repeat above, with the new token
        }

        // The token header is set on the shared client rather than on this one request.
        mHttpClient.addHeader("x-auth-token", mozaqToken);

        if (headers != null) {
            for (Header header : headers) {
                mHttpClient.addHeader(header.getName(), header.getValue());
            }
        }

        AppLogger.debug("performMozaiq: url =" + url);
        // Only the presence of the token is logged, never its value.
        AppLogger.debug("performMozaiq: x-auth-token set = " + (mozaqToken != null));

        // The handler dispatches on the parsed body. A JSON object or array goes to the matching
        // onSuccess, an error with a JSON body goes to the matching onFailure, and a body that is
        // not JSON goes to the String overload.
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AppLogger.debug("onSuccess: " + url + " response = " + response.toString());
                // context is a final parameter captured here. When it is null, the result is only
                // logged and the listener is never called.
                if (context == null) {
                    AppLogger.debug("onPollingCountExceeded: contexts is null");
                    return;
                }

                // Each success clears the shared counter, so a later call starts its
                // authentication count from 0.
                authErrorAttempts = 0;

                listener.onSuccess(response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseArray) {
                AppLogger.debug("onSuccess: " + url + " response = " + responseArray.toString());
                if (context == null) {
                    AppLogger.debug("onPollingCountExceeded: contexts is null");
                    return;
                }

                authErrorAttempts = 0;

                listener.onSuccess(responseArray.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AppLogger.debug("onFailure() " + url + " called with: statusCode = [" + statusCode + "], headers = [" + headers + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                listener.onError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Unlike the array overload, this one checks for a 401 before it reports anything.
                if (context == null) {
                    AppLogger.debug("onFailure: " + url + " contexts is null");
                    return;
                }

                AppLogger.debug("onFailure: statusCode = " + statusCode + " url = " + url);

                // A 401 retries only while autoRefreshSession is true, and the counter keeps this
                // to one retry.
                if (statusCode == HttpStatus.SC_UNAUTHORIZED && autoRefreshSession) {
                    AppLogger.debug("onFailure: " + url + " session expired. attempt = " + authErrorAttempts);
                    authErrorAttempts++;
                    if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {
                        AppLogger.debug("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");
                        authErrorAttempts = 0;
                        listener.onError(HttpStatus.SC_UNAUTHORIZED);
                        return;
                    }

                    authenticateMozaiq(context, new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Mozaiq session recovered. Try again
                            AppLogger.debug("onSuccess: " + url + " session recovered, try to repeat request");
                            // The repeat passes autoRefreshSession false, so a second 401 goes
                            // to the listener.
                            performMozaiqRequest(context, url, requestMethod, false, entity, listener); // repeat once with the new token
                        }

                        @Override
                        public void onError(int httpStatusCode) {
                            AppLogger.debug("onPollingCountExceeded: " + url + " Could not recover session " + statusCode + " url = " + url);
                            AppLogger.debug("onPollingCountExceeded: Authorization unsuccessful");
                            listener.onError(HttpStatus.SC_UNAUTHORIZED);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Do nothing
                        }
                    });

                } else {
                    listener.onError(statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // This overload handles responses whose body could not be parsed as JSON. That is
                // why a 200 can arrive here, and the listener then receives null in place of a
                // body.
                AppLogger.debug("onFailure: " + url + " Socket exception statusCode = " + statusCode + " url = " + url);
                if (context == null) {
                    AppLogger.debug("onPollingCountExceeded: contexts is null");
                    return;
                }

                if(statusCode == 200){  // A 200 can end up here; treat it as success.
                    authErrorAttempts = 0;
                    listener.onSuccess(null);
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && autoRefreshSession) {
                    AppLogger.debug("onFailure: " + url + " session expired. attempt = " + authErrorAttempts);
                    authErrorAttempts++;
                    if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {
                        AppLogger.debug("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");
                        authErrorAttempts = 0;
                        listener.onError(HttpStatus.SC_UNAUTHORIZED);
                        return;
                    }

                    // Same recovery as in the JSON object overload: authenticate, then repeat once
                    // without auto refresh.
                    authenticateMozaiq(context, new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String response) {
                            // Mozaiq session recovered. Try again
                            AppLogger.debug("onSuccess: " + url + " session recovered, try to repeat request");
                            performMozaiqRequest(context, url, requestMethod, false, entity, listener); // repeat once with the new token
                        }

                        @Override
                        public void onError(int httpStatusCode) {
                            AppLogger.debug("onPollingCountExceeded: " + url + " Could not recover session " + statusCode + " url = " + url);
                            AppLogger.debug("onPollingCountExceeded: Authorization unsuccessful");
                            listener.onError(HttpStatus.SC_UNAUTHORIZED);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Do nothing
                        }
                    });

                } else {
                    // Every other status, including 401 without auto refresh, goes to the listener
                    // unchanged.
                    listener.onError(statusCode);
                }
            }
        };

        // 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
        switch (requestMethod) {
            case 0:
                // GET and DELETE use the overloads without an entity, so any entity passed with
                // these codes is dropped.
                mHttpClient.get(url, jsonHttpResponseHandler);
                break;
            case 1:
                // POST and PUT send the caller's entity and pass application/json as the content
                // type. Callers may also have added their own Content-Type header.
                mHttpClient.post(context, url, entity, RequestParams.APPLICATION_JSON, jsonHttpResponseHandler);
                break;
            case 2:
                mHttpClient.put(context, url, entity, RequestParams.APPLICATION_JSON, jsonHttpResponseHandler);
                break;
            case 3:
                mHttpClient.delete(url, jsonHttpResponseHandler);
                break;

        }

    }

    // When security token has expired, just reauthenticate
    private void authenticateMozaiq(
            Context context,
            final LordemexHttpHandlerListener listener
    ) {
        // Example: with partner key K and home id H, the URL is BASE_API_URL +
        // "/getAuthToken?appkey=K&userid=H". Both values are inserted as they are stored.
        String url = String.format(BASE_API_URL + AUTH_URL, getStoredMozaiqPartnerKey(context), getHomeId(context));
        // Only the path is logged, so the key and home id stay out of the log.
        AppLogger.debug("authenticateMozaiq: = " + BASE_API_URL + "/getAuthToken");

        JsonHttpResponseHandler securePost = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AppLogger.debug("authenticateMozaiq: " + "onSuccess");
                // The token is stored only when the body parses into an auth response. onSuccess
                // is called either way, and the repeat then relies on the counter if no token was
                // stored.
                MozaiqAuthResponse authResponse = MozaiqFetcher.getAuthResponse(response.toString());
                if (authResponse != null) {
                    setMozaiqToken(context, authResponse.getToken());
                }
                listener.onSuccess(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AppLogger.debug("authenticateMozaiq securePost: onFailure() called with: " + "statusCode = [" + statusCode + "], headers = [" + Arrays.toString(headers) + "], throwable = [" + throwable + "], errorResponse = [" + errorResponse + "]");
                // Each failure overload reports only the status code, so callers cannot tell a
                // network failure from a rejected key.
                listener.onError(statusCode);
                if (errorResponse != null) {
                    AppLogger.debug("authenticateMozaiq: onFailure: errorResponse = " + errorResponse.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                AppLogger.debug("authenticateMozaiq: onFailure: Socket exception");
                listener.onError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AppLogger.debug("Mozaiq securePost: onFailure: Socket exception");
                listener.onError(statusCode);
            }
        };

        // The token request is a GET with no entity and no x-auth-token header of its own. It does
        // go out on the shared client, so headers added earlier are still present.
        mHttpClient.get(
                context,
                url,
                null,
                RequestParams.APPLICATION_JSON,
                securePost
        );
    }

    /**
     * The redirect parameter carries the app's URL scheme from resources. The X-Requested-With
     * header goes on the shared client along with the token.
     */
    public void getAuthUrl(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + String.format(LOGIN_FORM_URL, context.getString(R.string.osram_url_scheme));
        AppLogger.debug("getAuthUrl: = " + url);
        performMozaiqRequest(context, url, 0, true, null, listener, new BasicHeader("X-Requested-With", "XMLHttpRequest"));
    }

    /**
     * This method authenticates first and then posts with autoRefreshSession false. The request is
     * therefore sent immediately with the fresh token, and a 401 from it goes straight to the
     * listener.
     */
    public void loginLordemexAdapter(final Context context, final LordemexHttpHandlerListener listener) {
        final String url = BASE_API_URL + LOGIN_ADAPTER_URL + MOZAIQ_LORDEMEX_ADAPTER;
        AppLogger.debug("loginLordemexAdapter: = " + url);
        authenticateMozaiq(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                String jsonString = "";
                MozaiqLordemexLoginDTO lordemexLoginDTO = new MozaiqLordemexLoginDTO();
                // The token is read here, after it has just been refreshed, so the body carries
                // the same token as the request header.
                lordemexLoginDTO.setAuthToken(getMozaiqToken(context));
                // The same stored home id fills both homeId and userId.
                lordemexLoginDTO.setHomeId(getHomeId(context));
                lordemexLoginDTO.setUserId(getHomeId(context));
                // Pretty printing only adds whitespace to the JSON before it is turned into a form
                // body.
                ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
                try {
                    jsonString = writer.writeValueAsString(lordemexLoginDTO);
                } catch (IOException e) {
                    listener.onError(0);
                }

                AppLogger.debug("loginLordemexAdapter JSON length: " + jsonString.length());
                // false because authentication has just succeeded. Passing true would authenticate
                // a second time before sending.
                performMozaiqRequest(
                        context,
                        url,
                        1,
                        false,
                        MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                        listener,
                        new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
                );
            }

            @Override
            public void onError(int httpStatusCode) {
                AppLogger.debug("loginLordemexAdapter: Authorization unsuccessful");
                listener.onError(HttpStatus.SC_UNAUTHORIZED);
            }

            @Override
            public void onError(int httpStatusCode, String message) {
                // Do nothing
            }
        });
    }

    /**
     * The body's authToken is read when this method runs, before performMozaiqRequest
     * authenticates. On a first call with nothing stored, that value is null.
     */
    public void loginCountdownAdapter(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + LOGIN_ADAPTER_URL + MOZAIQ_COUNTDOWN_ADAPTER;
        AppLogger.debug("loginCountdownAdapter: = " + url);
        String jsonString = "";
        MozaiqAdapterDTO mozaiqAdapterDTO = new MozaiqAdapterDTO();
        // Sent both as a body field and, after authentication, as the x-auth-token header.
        mozaiqAdapterDTO.setAuthToken(getMozaiqToken(context));
        mozaiqAdapterDTO.setName(MOZAIQ_COUNTDOWN_PROVIDER_TITLE);
        mozaiqAdapterDTO.setUserId(getHomeId(context));
        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqAdapterDTO);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("loginCountdownAdapter JSON length: " + jsonString.length());
        // The JSON string is converted by MozaiqFetcher into a form entity and sent with a
        // form-urlencoded Content-Type header.
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }
    /**
     * Same flow as loginCountdownAdapter, with the state adapter id in the URL and its title in
     * the body.
     */
    public void loginStateCacheAdapter(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + LOGIN_ADAPTER_URL + MOZAIQ_STATE_ADAPTER;
        AppLogger.debug("loginStateCacheAdapter: = " + url);
        String jsonString = "";
        MozaiqAdapterDTO mozaiqAdapterDTO = new MozaiqAdapterDTO();
        mozaiqAdapterDTO.setAuthToken(getMozaiqToken(context));
        mozaiqAdapterDTO.setName(MOZAIQ_STATE_PROVIDER_TITLE);
        mozaiqAdapterDTO.setUserId(getHomeId(context));
        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqAdapterDTO);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("loginStateCacheAdapter JSON length: " + jsonString.length());
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }

    /**
     * The zip code goes into the address field, and startTime and endTime go into start and stop
     * as given. The device's default time zone id, such as "Europe/Berlin", is added so the times
     * can be read in that zone.
     */
    public void loginDailyPlanAdapter(Context context, String zipcode, String startTime, String endTime, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + LOGIN_ADAPTER_URL + MOZAIQ_DAILY_PLAN_ADAPTER;
        AppLogger.debug("loginDailyPlanAdapter: = " + url);
        String jsonString = "";
        MozaiqDailyPlanAdapterDTO mozaiqAdapterDTO = new MozaiqDailyPlanAdapterDTO();
        mozaiqAdapterDTO.setAuthToken(getMozaiqToken(context));
        mozaiqAdapterDTO.setTitle(MOZAIQ_DAILY_PROVIDER_TITLE);
        mozaiqAdapterDTO.setAddress(zipcode);
        mozaiqAdapterDTO.setStart(startTime);
        mozaiqAdapterDTO.setStop(endTime);
        mozaiqAdapterDTO.setUserId(getHomeId(context));
        // Read when the request is built, so a later change to the device time zone needs a new
        // call.
        mozaiqAdapterDTO.setTimeZoneId(TimeZone.getDefault().getID());

        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqAdapterDTO);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("loginDailyPlanAdapter JSON length: " + jsonString.length());
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }

    /**
     * A GET of the scene list. The JSON object or array is passed to the listener as a string.
     */
    public void getAllScenes(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + FETCH_SCENES_URL;
        AppLogger.debug("getAllScenes: = " + url);
        performMozaiqRequest(context, url, 0, true, null, listener);
    }

    /**
     * Example: the URL ends in /devices?logicUnitId= followed by ALARM_LOGIC_UNIT, then
     * &cloudproviders=com.emea.lightify.OsramAdapter&asString=true.
     */
    public void getOsramDevices(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + String.format(OSRAM_DEVICES_URL, ALARM_LOGIC_UNIT);
        AppLogger.debug("getOsramDevices: = " + url);
        performMozaiqRequest(context, url, 0, true, null, listener);
    }

    /**
     * A single GET that returns devices from all five adapters named in ALL_DEVICES_URL.
     */
    public void getAllDevices(Context context, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + ALL_DEVICES_URL;
        AppLogger.debug("getAllDevices: = " + url);
        performMozaiqRequest(context, url, 0, true, null, listener);
    }

    /**
     * The scene DTO is serialized with Jackson and posted as a form body to /scene.
     */
    public void createMozaiqScene(Context context, MozaiqSceneRequest mozaiqSceneRequest, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + CREATE_SCENE_URL;
        AppLogger.debug("createMozaiqScene: = " + url);

        String jsonString = "";
        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqSceneRequest);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("createMozaiqScene JSON: " + jsonString);
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }

    // Same call as for creating a scene
    public void updateMozaiqScene(Context context, String sceneId, MozaiqSceneRequest mozaiqSceneRequest, LordemexHttpHandlerListener listener) {
        // The scene id is appended to /scene/ as it is given, and the request still uses POST,
        // code 1.
        String url = BASE_API_URL + UPDATE_SCENE_URL + sceneId;
        AppLogger.debug("updateMozaiqScene: = " + url);

        String jsonString = "";
        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqSceneRequest);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("updateMozaiqScene JSON: " + jsonString);
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }

    /**
     * DELETE with no body. The scene id is appended to the path as it is given.
     */
    public void deleteMozaiqScene(Context context, String sceneId, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + DELETE_SCENE_URL + sceneId;
        AppLogger.debug("deleteMozaiqScene: = " + url);
        performMozaiqRequest(context, url, 3, true, null, listener);
    }

    /**
     * Posts the serialized device request as a form body to /deviceLabel on the setup host.
     */
    public void labelMozaiqDevice(Context context, MozaiqDeviceRequest mozaiqDeviceRequest, LordemexHttpHandlerListener listener) {
        String url = BASE_API_URL + DEVICE_LABEL_URL;
        AppLogger.debug("labelMozaiqDevice: = " + url);

        String jsonString = "";
        ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            jsonString = writer.writeValueAsString(mozaiqDeviceRequest);
        } catch (IOException e) {
            listener.onError(0);
        }

        AppLogger.debug("labelMozaiqDevice JSON: " + jsonString);
        performMozaiqRequest(
                context,
                url,
                1,
                true,
                MozaiqFetcher.convertJsonToUrlEncodedForm(jsonString),
                listener,
                new BasicHeader("Content-Type", "application/x-www-form-urlencoded")
        );
    }

    /**
     * Unlike the other posts, this one goes to the live host, with a raw JSON body and an
     * application/json Content-Type header.
     */
    public void updateDailyPlanTimes(Context context, final String startTime, final String endTime, LordemexHttpHandlerListener listener) {
        // Construct url
        String url = BASE_LIVE_URL + UPDATE_DAILY_PLAN;

        JSONObject jsonParams = new JSONObject();
        try {
            // The body is a one-entry object whose key is startTime and whose value is endTime.
            // For example, "08:00" and "20:00" give {"08:00":"20:00"}.
            jsonParams.put(startTime, endTime);

            // getBytes with no argument uses the platform's default charset to encode the JSON.
            performMozaiqRequest(
                    context,
                    url,
                    1,
                    true,
                    new ByteArrayEntity(jsonParams.toString().getBytes()),
                    listener,
                    new BasicHeader("Content-Type", "application/json")
            );

        } catch (JSONException e) {
            // JSONException is caught here because put rejects a null key, so a null startTime
            // reports 0 and no request is sent.
            listener.onError(0);
            e.printStackTrace();
        }
    }

    public void registerMozaiqIntegration(Context context) {
        // Register the stored Mozaiq token with Lordemex
        LordemexRestClient lordemexRestClient = LordemexRestClient.getClient(context);
        // The token is read from preferences when this method runs. If no authentication has
        // stored one yet, LordemexRestClient receives null.
        String storedMozaiqToken = QueryPreferences.getStoredMozaiqToken(context);
        lordemexRestClient.registerMozaiqIntegration(context, storedMozaiqToken);
    }

    public void disconnect(Context context, final LordemexHttpHandlerListener listener) {
        // The stored token is cleared before the unregister call, so the next performMozaiqRequest
        // must authenticate again. The listener receives the unregister result from
        // LordemexRestClient.
        QueryPreferences.setStoredMozaiqToken(context, null);
        LordemexRestClient lordemexRestClient = LordemexRestClient.getClient(context);
        lordemexRestClient.unregisterMozaiqIntegration(context, listener);
    }

}
