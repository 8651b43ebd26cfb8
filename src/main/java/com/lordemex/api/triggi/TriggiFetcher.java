/*
 * Parses JSON bodies into account, rule and device objects through one CustomObjectMapper held in
 * a static field. Every method catches only IOException and then returns null, so callers must
 * treat null as a failed parse. The list methods pass an anonymous TypeReference so Jackson keeps
 * the element type. Depending on the method, failures go either to the Android log with the
 * exception or to AppLogger.
 */
package com.lordemex.api.triggi;

import android.util.Log;

import com.lordemex.api.EnecoThermostatDetails;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.jackson.CustomObjectMapper;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class TriggiFetcher {

    private static final String TAG = "TriggiFetcher";
    /**
     * This mapper instance is separate from the one in MozaiqFetcher, but it is built with the
     * same settings.
     */
    public static final CustomObjectMapper jackson = new CustomObjectMapper();

    public static TriggiAuthenticationResponse getAuthenticationResponse(String data) {
        TriggiAuthenticationResponse response = null;
        try {
            response = jackson.readValue(data, TriggiAuthenticationResponse.class);
            AppLogger.log("TriggiAuthenticationResponse: userId = " + response.getUserId());
        }
        catch (IOException e) {
            Log.e(TAG, "TriggiAuthenticationResponse: Error", e);
        }
        return response;
    }

    /**
     * Each array element is bound to PhilipsLightItem; keys it lacks are skipped by the mapper
     * preset.
     */
    public static List<PhilipsLightItem> getPhilipsLights(String data) {
        List<PhilipsLightItem> list = null;
        try {
            list = jackson.readValue(data, new TypeReference<List<PhilipsLightItem>>() {});
            AppLogger.log("getPhilipsLights: size = " + list.size());
        }
        catch (IOException e) {
            AppLogger.log("getPhilipsLights: deserilize error " + e.getStackTrace());
        }
        return list;
    }

    public static List<EnecoThermostatItem> getEnecoThermostats(String data) {
        List<EnecoThermostatItem> list = null;
        try {
            list = jackson.readValue(data, new TypeReference<List<EnecoThermostatItem>>() { });
            AppLogger.log("getEnecoThermostats: size = " + list.size());
        }
        catch (IOException e) {
            AppLogger.log("getEnecoThermostats: deserilize error " + e.getStackTrace());
        }
        return list;
    }

    public static List<EnecoThermostatDetails> getEnecoThermostatDetails(String data) {
        List<EnecoThermostatDetails> list = null;
        try {
            // Unlike the other list methods, this one logs nothing when parsing succeeds.
            list = jackson.readValue(data, new TypeReference<List<EnecoThermostatDetails>>() { });
        }
        catch (IOException e) {
            AppLogger.log("getEnecoThermostatDetails: deserilize error " + e.getStackTrace());
        }
        return list;
    }

    public static List<TriggiRule> getTriggiRules(String data) {
        List<TriggiRule> list = null;
        try {
            list = jackson.readValue(data, new TypeReference<List<TriggiRule>>() {});
            AppLogger.log("getTriggiRules: size = " + list.size());
        }
        catch (IOException e) {
            AppLogger.log("getTriggiRules: deserilize error " + e.getStackTrace());
        }
        return list;
    }

    public static TriggiAccontDetails getTriggiAccountDetails(String data) {
        TriggiAccontDetails response = null;
        try {
            // Expects a single JSON object here, not an array.
            response = jackson.readValue(data, TriggiAccontDetails.class);
        }
        catch (IOException e) {
            Log.e(TAG, "TriggiAccontDetails: Error", e);
        }
        return response;
    }

    /**
     * Expects a JSON array but hands back only its first channel.
     */
    public static TriggiAccountChannel getTriggiAccountChannel(String data) {

        List<TriggiAccountChannel> list = null;
        try {
            list = jackson.readValue(data, new TypeReference<List<TriggiAccountChannel>>() {});
            AppLogger.log("getTriggiRules: size = " + list.size());
        }
        catch (IOException e){
            Log.e(TAG, "TriggiAccountChannel: Error", e);
        }

        // Returns null both when parsing failed and when the array was empty. For example, []
        // gives null, and [a, b] gives a with b dropped.
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

}
