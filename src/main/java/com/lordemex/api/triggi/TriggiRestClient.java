/*
 * Wraps one shared asynchronous HTTP client for a home-automation REST service: public methods
 * build an endpoint path from the constants and hand it, with a verb code and an optional JSON
 * body, to performTriggi, which attaches the stored access token and routes each response to a
 * LordemexHttpHandlerListener. When no token is stored, or a request fails with 401, performTriggi
 * calls authenticateTriggi. That method exchanges the decrypted partner key and home id for a new
 * token and stores it, and the original request is then repeated. Tokens, keys and channel ids
 * live in QueryPreferences, while the retry counter is state held by the single instance that
 * getClient creates. Other helpers read that stored state to report link status, and handleLogout
 * clears it.
 */
package com.lordemex.api.triggi;

import android.content.Context;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Integration;
import com.lordemex.api.QueryPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.phonegap.lordemex.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.json.JSONArray;
import org.json.JSONObject;

public class TriggiRestClient {

	/**
	 * The base address can be overridden by a JVM system property; it is read once, when the class
	 * loads, and every other URL below is built from it.
	 */
	private static final String BASE_URL = System.getProperty("lordemex.triggi.url", "https://connect.triggi.com");
	private static final String BASE_API_URL = BASE_URL + "/api";
	private static final String BASE_CHANNEL_URL = BASE_URL + "/channel";
	/**
	 * Account endpoint: authenticateTriggi posts here and reads a token from the reply,
	 * getTriggiAccountStatus sends a GET with query parameters, and deleteTriggiAccount sends a
	 * DELETE.
	 */
	private static final String ACCOUNT_URL = "/v1/user/account/";
	private static final String UPDATE_URL = "/v1/user/activity";
	private static final String PHILIPS_LIGHTS_URL = "/v1/units?type=hue-light&channel=philips-hue&connectDetails=1";
	private static final String ENECO_DEVICES_URL = "/v1/units?type=thermostat&channel=eneco-toon&connectDetails=1";
	private static final String TRIGGETS_URL = "/v1/triggsets/";
	private static final String LIGHT_ALARM_URL = "/v1/triggsets/lordemex_alarm";
	private static final String LIGHTS_OUT_URL = "/v1/triggsets/lordemex_armed";
	private static final String PRESENCE_URL = "/v1/triggsets/lordemex_presence";
	/**
	 * In these format strings the %s takes a rule-set name, a channel account id, a channel name
	 * or a device endpoint, filled in by String.format in the callers below.
	 */
	private static final String TOON_RULE = "/v1/triggsets/%s";
	private static final String DELETE_CHANNEL_ACCOUNTS_URL = "/v1/channelaccounts/%s";
	private static final String CHANNEL_ACCOUNTS_URL = "/v1/channelaccounts?channel=%s&showUnits=false";
	private static final String ENECO_DEVICE_DETAILS = "/eneco-toon/thermostatDetails?endpoint=%s";
	
	
	/**
	 * The single instance is created lazily by getClient; the HTTP client below is static, so
	 * every request shares it and shares its headers and cookie store.
	 */
	private static TriggiRestClient sTriggiRestClient = null;

	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

	/**
	 * Holder exposed through the getter and setter; nothing in this class fills it.
	 */
	private TriggiAccontDetails mTriggiAccountDetails = new TriggiAccontDetails();

	/**
	 * Counts consecutive re-authentications across all requests of the instance; it is reset by
	 * any JSON success and whenever the limit is exceeded.
	 */
	private Integer authErrorAttempts = 0;

	private final static int MAX_ERROR_ATTEMPTS = 3;

	/**
	 * 30 000 ms, that is 30 seconds, applied to the shared client in the constructor.
	 */
	private static final int DEFAULT_TIMEOUT = 1000 * 30;

	/**
	 * Runs once, so only the context from the first getClient call backs the persistent cookie
	 * store; cookies set by the server survive app restarts and are sent with later requests.
	 */
	private TriggiRestClient(Context context) {

		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		mHttpClient.setCookieStore(myCookieStore);

		mHttpClient.setTimeout(DEFAULT_TIMEOUT);
	}

	public static TriggiRestClient getClient(Context context) {

		// Double-checked creation: the outer test skips locking once the instance exists, and the
		// inner test stops two threads that both saw null from each creating a client.
		if (sTriggiRestClient == null) {
			synchronized (TriggiRestClient.class) {
				if (sTriggiRestClient == null) {
					sTriggiRestClient = new TriggiRestClient(context);
					AppLogger.log("get: First time create TriggiRestClient");
				}
			}
		}

		return sTriggiRestClient;
	}

	public String getHomeId(Context context) {
		return recoverStoredHomeId(context);
	}

	public static String getStoredTriggiToken(Context context) {
		return QueryPreferences.getStoredTriggiToken(context);
	}

	private String recoverStoredHomeId(Context context) {
		return QueryPreferences.getStoredHomeId(context);
	}

	/**
	 * The stored value is encrypted and is decrypted with the app key on each read, so it must
	 * have been written through setTriggiPartnerKey.
	 */
	public static String getStoredTriggiPartnerKey(Context context) {
		String triggiPartnerKey = QueryPreferences.getTriggPartnerKey(context);
		triggiPartnerKey = LordemexRestClient.decryptString(AppUtils.getEncryptionKey(), triggiPartnerKey);
		return triggiPartnerKey;
	}

	public static void setTriggiPartnerKey(Context context, String triggiPartnerKey) {
		triggiPartnerKey = LordemexRestClient.encriptString(AppUtils.getEncryptionKey(), triggiPartnerKey);
		QueryPreferences.setTriggiPartnerKey(context, triggiPartnerKey);
	}

	/**
	 * requestMethod: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
	 */
	private void performTriggi(final Context context, final String url, int requestMethod, final boolean autoRefreshSession, ByteArrayEntity entity,
			final LordemexHttpHandlerListener listener) {
		// When a token is missing and refresh is allowed, the code authenticates first and
		// reissues this same call from the success callback, instead of sending the request
		// without a token.
		String token = getStoredTriggiToken(context);
		if (token == null && autoRefreshSession) {
			AppLogger.log("performTriggi: token is null");
			// Each pass without a token counts as one attempt; with MAX_ERROR_ATTEMPTS at 3, the
			// fourth consecutive pass exceeds it, resets the counter and reports 401, so at most
			// three authentications run in a row.
			this.authErrorAttempts++;

			if (this.authErrorAttempts > MAX_ERROR_ATTEMPTS) {
				AppLogger.log("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");
				this.authErrorAttempts = 0;
				listener.onError(HttpStatus.SC_UNAUTHORIZED);
				return;
			}

			authenticateTriggi(context, new LordemexHttpHandlerListener() {
				@Override
				public void onSuccess(String json) {
					AppLogger.log("onSuccess: Token refreshed successfully");
					performTriggi(context, url, requestMethod, autoRefreshSession, entity, listener);
				}

				@Override
				public void onError(int errorCode) {
					AppLogger.log("onPollingCountExceeded: Authorization unsuccessfull");
					listener.onError(HttpStatus.SC_UNAUTHORIZED);
				}

				@Override
				public void onError(int errorCode, String json) {

				}
			});
			return; // the request is sent once, by the repeat above, with the new token
		}
		// The header is set on the shared client, so it is sent with every later request that
		// client makes, including the authentication post; with autoRefreshSession false, a
		// missing token does not stop the request.
		mHttpClient.addHeader("x-access-token", token);
		AppLogger.log("performTriggi: url =" + url);
		AppLogger.log("performTriggi: x-access-token set = " + (token != null));


		// One handler serves every verb; JsonHttpResponseHandler picks the callback by whether the
		// body parses as a JSON object, as an array, or as neither.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				AppLogger.log("onSuccess: " + url + " response = " + response.toString());

				if (context == null) {
					AppLogger.log("onPollingCountExceeded: contexts is null");
					return;
				}

				// A success ends any retry chain, so the next 401 starts counting from zero again.
				authErrorAttempts = 0;
				listener.onSuccess(response.toString());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				AppLogger.log("onSuccess: " + url + " response = " + response.toString());

				if (context == null) {
					AppLogger.log("onPollingCountExceeded: contexts is null");
					return;
				}

				authErrorAttempts = 0;
				listener.onSuccess(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				// Failures with array or text bodies are reported with their status and never
				// trigger re-authentication; only the object form below does.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				AppLogger.log("onFailure() " + url + " called with: " +
						"statusCode = [" + statusCode + "], " +
						"headers = [" + Arrays.toString(headers) + "], " +
						"throwable = [" + throwable + "], " +
						"errorResponse = [" + errorResponse + "]");

				if (context == null) {
					AppLogger.log("onPollingCountExceeded: contexts is null");
					return;
				}

				listener.onError(statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				if (context == null) {
					AppLogger.log("onSuccess: " + url + " contexts is null");
					return;
				}

				AppLogger.log("onFailure: statusCode = [" + statusCode + "] url = " + url);

				// For a 401 on a request that allows refresh, a counter at 0, 1 or 2 rises to 1, 2
				// or 3 and a new token is fetched; a counter at 3 rises to 4, exceeds the limit,
				// and the caller gets 401.
				if (statusCode == HttpStatus.SC_UNAUTHORIZED && autoRefreshSession) {
					AppLogger.log("onFailure: " + url + " session expired. attempt = " + authErrorAttempts);
					authErrorAttempts++;

					if (authErrorAttempts > MAX_ERROR_ATTEMPTS) {
						AppLogger.log("onFailure: " + url + " MAXIMUM ATTEMPTS REACHED");
						authErrorAttempts = 0;
						listener.onError(HttpStatus.SC_UNAUTHORIZED);
						return;
					} else {
						authenticateTriggi(context, new LordemexHttpHandlerListener() {
							@Override
							public void onSuccess(String json) {
								AppLogger.log("onSuccess: " + url + " session recovered, try to repeat request");

								if (context == null) {
									AppLogger.log("onPollingCountExceeded: contexts is null");
									return;
								}

								// Repeats the original call with the same arguments; it reads the
								// newly stored token, and its outcome goes to the original
								// listener.
								performTriggi(context, url, requestMethod, autoRefreshSession, entity, listener);
							}

							@Override
							public void onError(int errorCode) {
								AppLogger.log("onPollingCountExceeded: " + url + " Could not recover session " + statusCode + " url = " + url);

								if (context == null) {
									AppLogger.log("onPollingCountExceeded: contexts is null");
									return;
								}

								AppLogger.log("onPollingCountExceeded: Authorization unsuccessfull");
								listener.onError(HttpStatus.SC_UNAUTHORIZED);
							}

							@Override
							public void onError(int errorCode, String json) {

							}
						});
					}
				} else {
					// Any other status, or a 401 when autoRefreshSession is false, goes straight
					// to the caller.
					listener.onError(statusCode);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, errorResponse, throwable);
				AppLogger.log("onFailure: " + url + " Socket exception statusCode = " + statusCode +
						" Error response = " + errorResponse + " headers = [" + Arrays.toString(headers) + "]");

				if (context == null) {
					AppLogger.log("onPollingCountExceeded: contexts is null");
					return;
				}

				listener.onError(statusCode);
			}
		};

		// Verb codes map as in the doc comment: GET and DELETE send no body, POST and PUT send the
		// entity as JSON, and any other code sends nothing and calls no listener method.
		switch (requestMethod) {
			case 0:
				mHttpClient.get(url, responseHandler);
				break;
			case 1:
				mHttpClient.post(context, url, entity, "application/json", responseHandler);
				break;
			case 3:
				mHttpClient.delete(url, responseHandler);
				break;
			case 2:
				mHttpClient.put(context, url, entity, "application/json", responseHandler);
				break;
		}
	}

	/**
	 * Serializes the decrypted partner key and the stored home id, posts them to the account
	 * endpoint, and stores the token read from the reply; the listener's onSuccess then lets
	 * performTriggi repeat its request.
	 */
	private void authenticateTriggi(final Context context, final LordemexHttpHandlerListener listener) {
		String partnerKey = getStoredTriggiPartnerKey(context);

		String userId = getHomeId(context);

		TriggiAuthenticationRequest triggiAuthRequest = new TriggiAuthenticationRequest(partnerKey, userId);

		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = null;
		try {
			json = ow.writeValueAsString(triggiAuthRequest);

			ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

			AppLogger.log("authenticateTriggi: = " + BASE_API_URL + ACCOUNT_URL);


			mHttpClient.post(context, BASE_API_URL + ACCOUNT_URL, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							AppLogger.log("authenticateTriggi: onSuccess");

							if (context == null) {
								AppLogger.log("authenticateTriggi client.post onSuccess: context is null");
								return;
							}

							// When this returns null, no token is stored, but onSuccess is still
							// called, so the repeated request uses whatever token is already
							// stored.
							TriggiAuthenticationResponse triggiAuthResponse = TriggiFetcher.getAuthenticationResponse(response.toString());

							if (triggiAuthResponse != null) {
								setTriggiToken(context, triggiAuthResponse.getToken());
							}

							listener.onSuccess(response.toString());
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							AppLogger.log("authenticateTriggi" +
									" securePost: onFailure() called with: " +
									"statusCode = [" + statusCode + "], " +
									"headers = [" + headers + "], " +
									"throwable = [" + throwable + "], " +
									"errorResponse = [" + errorResponse + "]");

							if (context == null) {
								return;
							}

							// Each failure of the authentication post is reported by its status;
							// both callers in performTriggi turn it into 401 for their own
							// listener.
							listener.onError(statusCode);

							if (errorResponse != null) {
								AppLogger.log("authenticateTriggi: onFailure: errorResponse = " + errorResponse.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
							super.onFailure(statusCode, headers, errorResponse, throwable);
							AppLogger.log("authenticateTriggi: onFailure: Socket exception");

							listener.onError(statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							AppLogger.log("Triggi securePost: onFailure: Socket exception");

							listener.onError(statusCode);
						}
					});
		} catch (IOException e) {
			// A serialization failure never reaches the network and is reported as status 0.
			listener.onError(0);
		}
	}

	public static void setTriggiToken(Context context, String triggiToken) {
		QueryPreferences.setStoredTriggiToken(context, triggiToken);
	}

	/**
	 * The string resource is a format string that receives the base address and the current token
	 * as its two arguments.
	 */
	public static String getPhilipsLinkUrl(Context context) {
		String url = context.getString(R.string.philips_hue_link_url, BASE_URL, getStoredTriggiToken(context));
		return url;
	}

	public static String getEnecoToonLinkUrl(Context context) {
		String url = context.getString(R.string.eneco_toon_link_url, BASE_URL, getStoredTriggiToken(context));
		return url;
	}

	public void getPhilipsLights(Context context, LordemexHttpHandlerListener listener) {
		// GET of light units with connection details; the JSON reply is passed to the listener as
		// text, unparsed.
		performTriggi(context, BASE_API_URL + PHILIPS_LIGHTS_URL, 0, true, null, listener);
	}

	public void getTriggiRules(Context context, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + TRIGGETS_URL, 0, true, null, listener);
	}

	public void setTriggiLightAlarm(Context context, TriggiLightAlarmRule rule, LordemexHttpHandlerListener listener) {
		// The rule is serialized with Jackson's pretty printer and posted to the alarm rule set.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "";
		try {
			json = ow.writeValueAsString(rule);
		} catch (IOException ignored) {
			AppLogger.log("setTriggiLightAlarm: Error, cannot set the light alarm rule.");
			listener.onError(0);
		}

		AppLogger.log("setTriggiLightAlarm: " + json);
		performTriggi(context, BASE_API_URL + LIGHT_ALARM_URL, 1, true, new ByteArrayEntity(json.getBytes()), listener);
	}

	public void setTriggiLightsOut(Context context, TriggiLightsOutRule rule, LordemexHttpHandlerListener listener) {
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "";
		try {
			json = ow.writeValueAsString(rule);
		} catch (IOException ignored) {
			AppLogger.log("setTriggiLightsOut: Error, cannot set the lights out rule.");
			listener.onError(0);
		}

		AppLogger.log("setTriggiLightsOut: " + json);
		performTriggi(context, BASE_API_URL + LIGHTS_OUT_URL, 1, true, new ByteArrayEntity(json.getBytes()), listener);
	}

	/**
	 * DELETE on the same path that setTriggiLightAlarm posts to.
	 */
	public void deleteTriggiLightAlarm(Context context, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + LIGHT_ALARM_URL, 3, true, null, listener);

	}

	/**
	 * DELETE on the same path that setTriggiLightsOut posts to.
	 */
	public void deleteTriggiLightsOut(Context context, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + LIGHTS_OUT_URL, 3, true, null, listener);

	}

	/**
	 * Posts the presence rule to its own rule set; deletePresenceSimulation removes that same
	 * path.
	 */
	public void setPresenceSiulation(Context context, TriggiPresenceRule rule, LordemexHttpHandlerListener listener) {
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "";
		try {
			json = ow.writeValueAsString(rule);
		} catch (IOException ignored) {
			AppLogger.log("setPresenceSiulation: Error, cannot set the light alarm rule.");
			listener.onError(0);
		}

		AppLogger.log("setPresenceSiulation: " + json);
		performTriggi(context, BASE_API_URL + PRESENCE_URL, 1, true, new ByteArrayEntity(json.getBytes()), listener);
	}

	public void deletePresenceSimulation(Context context, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + PRESENCE_URL, 3, true, null, listener);
	}

	public void setPresenceRule(TriggiPresenceRule rule) {

	}

	/**
	 * endpoint names the rule set, so each value gets its own path: for example,
	 * "lordemex_toon_away" gives /v1/triggsets/lordemex_toon_away, which is one of the names
	 * isAnyEnecoRulesActive looks for.
	 */
	public void setToonRule(Context context, TriggiToonRule rule, String endpoint, LordemexHttpHandlerListener listener) {
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "";
		try {
			json = ow.writeValueAsString(rule);
		} catch (IOException ignored) {
			AppLogger.log("setToonRule: Error, cannot set the light alarm rule.");
			listener.onError(0);
		}

		AppLogger.log("setToonRule: " + json);

		ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
		performTriggi(context, BASE_API_URL + String.format(TOON_RULE, endpoint), 1, true, entity, listener);
	}

	public void deleteToonRule(Context context, String endpoint, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(TOON_RULE, endpoint), 3, true, null, listener);
	}

	/**
	 * Deletes by channel name through the query form of the channel accounts path, while the
	 * unregister methods below delete by account id in the path.
	 */
	public void unlinkTriggiAccount(final Context context, String channel, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(CHANNEL_ACCOUNTS_URL, channel), 3, true, null, listener);
	}

	/**
	 * Runs with autoRefreshSession false, so a 401 or a missing token is not answered by
	 * authentication; the partner key and home id travel in the query string.
	 */
	public void getTriggiAccountStatus(final Context context, String partnerKey, final LordemexHttpHandlerListener listener) {
		setTriggiPartnerKey(context, partnerKey); // kept for re-authentication after a 401
		String url = BASE_API_URL + ACCOUNT_URL + "?partnerKey=" + partnerKey + "&userId=" + getHomeId(context);

		performTriggi(context, url, 0, false, null, listener);
	}

	/**
	 * Posts to the account endpoint with refresh on; when no token is stored yet, performTriggi
	 * first authenticates, which posts the same key and id to the same endpoint, and then repeats
	 * this post.
	 */
	public void createTriggiAccount(final Context context, String partnerKey, final LordemexHttpHandlerListener listener) {
		setTriggiPartnerKey(context, partnerKey); // kept for re-authentication after a 401
		TriggiAuthenticationRequest triggiAuthRequest = new TriggiAuthenticationRequest();
		triggiAuthRequest.setPartnerKey(partnerKey);
		triggiAuthRequest.setUserId(getHomeId(context));

		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "";
		try {
			json = ow.writeValueAsString(triggiAuthRequest);
		} catch (IOException ignored) {
			AppLogger.log("registerTriggiAccount: Error, cannot parse TriggiAuthenticationRequest");
			listener.onError(0);
		}
		AppLogger.log("registerTriggiAccount");

		performTriggi(context, BASE_API_URL + ACCOUNT_URL, 1, true, new ByteArrayEntity(json.getBytes()), listener);
	}

	public void deleteTriggiAccount(final Context context, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + ACCOUNT_URL, 3, true, null, listener);
	}

	/**
	 * GET of the light channel's accounts, with units left out; the reply is passed on as its JSON
	 * text.
	 */
	public void fetchRegisteredPhilipsChannel(final Context context, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(CHANNEL_ACCOUNTS_URL, "philips-hue"), 0, true, null, listener);
	}

	/**
	 * Deletes one channel account by the id that fills the %s in the path.
	 */
	public void unregisterPhilipsChannel(final Context context, String philipsChannelAccountId, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(DELETE_CHANNEL_ACCOUNTS_URL, philipsChannelAccountId),
				3, true, null, listener);
	}

	public void fetchRegisteredEnecoToonChannel(final Context context, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(CHANNEL_ACCOUNTS_URL, "eneco-toon"), 0, true, null, listener);
	}

	public void unregisterEnecoToonChannel(final Context context, String channelAccountId, final LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + String.format(DELETE_CHANNEL_ACCOUNTS_URL, channelAccountId),
				3, true, null, listener);
	}

	/**
	 * PUT of a zero-length body, declared as JSON, to the user activity endpoint.
	 */
	public void refreshPhilipsDevices(final Context context, final LordemexHttpHandlerListener listener) {
		final String json = "";
		
		AppLogger.log("refreshPhilipsDevices: " + json);

		performTriggi(context, BASE_API_URL + UPDATE_URL, 2, true, new ByteArrayEntity(json.getBytes()), listener);
	}

	/**
	 * Same resource and arguments as getEnecoToonLinkUrl, but as an instance method.
	 */
	public String getEnecoLinkUrl(Context context) {
		String url = context.getString(R.string.eneco_toon_link_url, BASE_URL, getStoredTriggiToken(context));
		return url;
	}

	public void getEnecoDevices(Context context, LordemexHttpHandlerListener listener) {
		performTriggi(context, BASE_API_URL + ENECO_DEVICES_URL, 0, true, null, listener);
	}

	public void getEnecoDeviceDetails(Context context, String url, LordemexHttpHandlerListener listener) {
		// Uses the channel base rather than the API base; the url argument fills the endpoint
		// query parameter exactly as given.
		performTriggi(context, BASE_CHANNEL_URL + String.format(ENECO_DEVICE_DETAILS, url), 0, true, null, listener);
	}

	public TriggiAccontDetails getTriggiAccountDetails() {
		return mTriggiAccountDetails;
	}

	public void setTriggiAccountDetails(TriggiAccontDetails triggiAccountDetails) {
		this.mTriggiAccountDetails = triggiAccountDetails;
	}

	/**
	 * Only a null token counts as unlinked; handleLogout ends by storing null.
	 */
	public boolean isLinkedToTriggi(Context context) {
		return getStoredTriggiToken(context) != null;
	}

	/**
	 * Each channel's linked state is simply whether a channel id is stored for it.
	 */
	public static boolean isAlreadyLikedToPhilips(Context context) {
		return QueryPreferences.getPhilipsChannelId(context) != null;
	}

	public static boolean isAlreadyLikedToEneco(Context context) {
		return QueryPreferences.getEnecoChannelId(context) != null;
	}

	/**
	 * Returns true as soon as one rule has either name, and false for a null or empty list; the
	 * lights-out rule-set name is not among the names checked.
	 */
	public static boolean isAnyPhilipsRulesActive(List<TriggiRule> triggiRules) {
		if (triggiRules != null && !triggiRules.isEmpty()) {
			for (TriggiRule rule : triggiRules) {
				if (rule.getName().equals("lordemex_presence") || rule.getName().equals("lordemex_alarm")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same scan as above, for the three thermostat rule names.
	 */
	public static boolean isAnyEnecoRulesActive(List<TriggiRule> triggiRules) {
		if (triggiRules != null && !triggiRules.isEmpty()) {
			for (TriggiRule rule : triggiRules) {
				if (rule.getName().equals("lordemex_toon_away") ||
						rule.getName().equals("lordemex_toon_asleep") ||
						rule.getName().equals("lordemex_toon_home")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Clears the stored home id, partner key, token and channel ids; the token is written twice
	 * and ends as null, which isLinkedToTriggi and performTriggi both treat as no token.
	 */
	public void handleLogout(Context context) {
		QueryPreferences.setStoredHomeId(context, "");
		QueryPreferences.setTriggiPartnerKey(context, "");
		QueryPreferences.setStoredTriggiToken(context, "");
		setTriggiToken(context, null);

		QueryPreferences.setEnecoChannelId(context, null);
		QueryPreferences.setPhilipsChannelId(context, null);

		// Resets the light integration id held by Integration to 0.
		Integration.setPhilipsIntegrationId(context, 0);
	}
}
