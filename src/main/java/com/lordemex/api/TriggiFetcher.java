/*
 * Static helpers that turn JSON strings into authentication, account, light, thermostat and rule
 * objects, all through one shared CustomObjectMapper. When a read throws IOException, the helper
 * logs the error and returns null, so callers must check for null. List results use anonymous
 * TypeReference subclasses so the element type is kept despite erasure.
 */
package com.lordemex.api;

import android.util.Log;

import com.lordemex.dto.jackson.CustomObjectMapper;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import timber.log.Timber;

public class TriggiFetcher {

    /**
     * One mapper shared by every helper here; it is public, so other code can read with the same
     * settings.
     */
    public static final CustomObjectMapper jackson = new CustomObjectMapper();
    private static final String TAG = "TriggiFetcher";

    public static TriggiAuthenticationResponse getAuthenticationResponse(String json){
        TriggiAuthenticationResponse response = null;
        try {
            response = jackson.readValue(json, TriggiAuthenticationResponse.class);
            Timber.d("TriggiAuthenticationResponse: userId = "+response.getUserId());
        } catch (IOException e) {
            Log.e(TAG, "TriggiAuthenticationResponse: Error",e);
        }
        return response;
    }

    /**
     * Expects a JSON array. The TypeReference turns each element into a PhilipsLightItem instead
     * of a map.
     */
    public static List<PhilipsLightItem> getPhilipsLights(String json) {
        List<PhilipsLightItem> response = null;
        try {
            response =  jackson.readValue(json, new TypeReference<List<PhilipsLightItem>>(){});
            Timber.d("getPhilipsLights: size = "+response.size());

        } catch (IOException e) {
            Timber.d("getPhilipsLights: deserilize error "+e.getStackTrace());
        }
        return response;
    }

    public static List<EnecoThermostatItem> getEnecoThermostats(String json) {
        List<EnecoThermostatItem> response = null;
        try {
            response =  jackson.readValue(json, new TypeReference<List<EnecoThermostatItem>>(){});
            Timber.d("getEnecoThermostats: size = "+response.size());

        } catch (IOException e) {
            Timber.d("getEnecoThermostats: deserilize error "+e.getStackTrace());
        }
        return response;
    }

    /**
     * Unlike the other list helpers, this one logs nothing when the read succeeds.
     */
    public static List<EnecoThermostatDetails> getEnecoThermostatDetails(String json) {
        List<EnecoThermostatDetails> response = null;
        try {
            response =  jackson.readValue(json, new TypeReference<List<EnecoThermostatDetails>>(){});

        } catch (IOException e) {
            Timber.d("getEnecoThermostatDetails: deserilize error "+e.getStackTrace());
        }
        return response;
    }

    public static List<TriggiRule> getTriggiRules(String json) {
        List<TriggiRule> response = null;
        try {
            response =  jackson.readValue(json, new TypeReference<List<TriggiRule>>(){});
            Timber.d("getTriggiRules: size = "+response.size());

        } catch (IOException e) {
            Timber.d("getTriggiRules: deserilize error "+e.getStackTrace());
        }
        return response;
    }

    /**
     * Failures are logged with android Log and carry the exception, while the list helpers log
     * through Timber.
     */
    public static TriggiAccontDetails getTriggiAccountDetails(String json) {
        TriggiAccontDetails response = null;
        try {
            response = jackson.readValue(json, TriggiAccontDetails.class);
        } catch (IOException e) {
            Log.e(TAG, "TriggiAccontDetails: Error",e);
        }
        return response;
    }

}
