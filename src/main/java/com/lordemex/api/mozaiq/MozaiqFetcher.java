/*
 * Turns JSON response bodies into DTOs through one static CustomObjectMapper, and turns a flat
 * JSON object into a URL-encoded form body for outgoing requests. Each parse method logs the
 * result and returns null when Jackson throws an IOException. Other runtime exceptions are not
 * caught there and reach the caller. The form converter instead catches every exception and
 * returns null. Besides the mapper the methods keep no state, so they can be called in any order.
 */
package com.lordemex.api.mozaiq;

import android.util.Log;

import com.lordemex.api.jackson.CustomObjectMapper;
import com.lordemex.api.mozaiq.dto.MozaiqAuthResponse;
import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqDevicesDTO;
import com.lordemex.api.mozaiq.dto.MozaiqLoginUrlResponse;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MozaiqFetcher {

    private static final String TAG = MozaiqFetcher.class.getSimpleName();
    /**
     * Public so other code can reuse the same preset; it is configured once in its constructor and
     * only read afterwards.
     */
    public static final CustomObjectMapper jackson = new CustomObjectMapper();

    public static MozaiqAuthResponse getAuthResponse(String data) {
        MozaiqAuthResponse response = null;
        try {
            response = jackson.readValue(data, MozaiqAuthResponse.class);
            // the token itself is not written to the log
            AppLogger.log("MozaiqAuthResponse: mozaiq_token = " + (response.getToken() != null ? "<hidden>" : "null"));
        }
        catch (IOException e) {
            Log.e(TAG, "MozaiqAuthResponse: Error", e);
        }
        return response;
    }

    public static MozaiqLoginUrlResponse getLoginResponse(String data) {
        MozaiqLoginUrlResponse response = null;
        // Only the third character is lowercased before parsing, so a body such as
        // {"Location":...} is read as {"location":...}. The input needs at least three characters,
        // and this runs before the try, so a shorter string throws straight to the caller.
        String url = data.substring(0, 2)
                + data.substring(2, 3).toLowerCase()
                + data.substring(3);
        // Every backslash is removed, so escaped slashes such as a\/b become a/b before Jackson
        // sees the text.
        url = url.replace("\\", "");
        try {
            response = jackson.readValue(url, MozaiqLoginUrlResponse.class);
            AppLogger.log("MozaiqLoginUrlResponse: mozaiq_login_url = " + response.getLocation());
        }
        catch (IOException e) {
            Log.e(TAG, "MozaiqLoginUrlResponse: Error", e);
        }
        return response;
    }

    public static List<MozaiqSceneResponse> getScenesResponse(String data) {
        List<MozaiqSceneResponse> scenelist = null;
        try {
            // The anonymous TypeReference keeps the element type, so Jackson builds
            // MozaiqSceneResponse objects rather than maps.
            scenelist = jackson.readValue(data, new TypeReference<List<MozaiqSceneResponse>>() {});
            AppLogger.log("MozaiqScenesResponse: " + "\n" + data);
        }
        catch (IOException e) {
            Log.e(TAG, "MozaiqScenesResponse: Error", e);
        }
        return scenelist;
    }

    public static List<MozaiqDevice> getMozaiqDevicesResponse(String data) {
        List<MozaiqDevice> list = null;
        try {
            // The devices arrive wrapped in an object; only its list is returned and the wrapper
            // is dropped.
            MozaiqDevicesDTO dto = jackson.readValue(data, MozaiqDevicesDTO.class);
            list = dto.getList();
            AppLogger.log("MozaiqDevicesResponse: " + "\n" + data);
        }
        catch (IOException e) {
            Log.e(TAG, "MozaiqDevicesResponse: Error", e);
        }
        return list;
    }

    public static MozaiqSceneResponse getMozaiqSceneResponse(String data) {
        MozaiqSceneResponse response = null;
        try {
            response = jackson.readValue(data, MozaiqSceneResponse.class);
            AppLogger.log("MozaiqSceneResponse: " + " = " + data);
        }
        catch (IOException e) {
            Log.e(TAG, "MozaiqSceneResponse: Error", e);
        }
        return response;
    }

    public static UrlEncodedFormEntity convertJsonToUrlEncodedForm(String json) {
        // A plain ObjectMapper, not the shared preset, so none of the CustomObjectMapper settings
        // apply to this parse.
        ObjectMapper objectMapper = new ObjectMapper();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            //convert JSON string to Map
            Map<String, Object> map = objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {});

            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();

                String key = entry.getKey().toString();
                // Values go through toString. A JSON array [1, 2] becomes "[1, 2]", and stripping
                // brackets and spaces gives "1,2". Other values are kept as they are.
                // A JSON null value throws here, so the method returns null.
                String value = entry.getValue().toString();
                if (entry.getValue() instanceof List) {
                    value = value.replace("[", "");
                    value = value.replace("]", "");
                    value = value.replace(" ", "");
                }

                nameValuePairs.add(new BasicNameValuePair(key, value));

                // Removing through the iterator empties the local map as its pairs are copied out;
                // the map is not read again afterwards.
                iterator.remove();
            }

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
            // Replaces the content type the entity was created with.
            urlEncodedFormEntity.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            return urlEncodedFormEntity;

        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

}
