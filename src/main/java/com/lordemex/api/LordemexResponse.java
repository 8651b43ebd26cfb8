/*
 * Parses a raw server reply into a success flag, an error message and an error code, and keeps the
 * raw text for later reading. All the work happens in the constructor. It decides success from an
 * optional success key, then maps a failure's reason text to a code.
 */
package com.lordemex.api;

import logging.core.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LordemexResponse {


    private static final String TAG = "LordemexResponse";

    private boolean mSuccess;
    private int mErrorCode;
    private String mResponse;
    private String mErrorMessage;


    public static final int NO_VALID_USER = 401;
    public static final int UNKNOWN_ERROR = 400;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    /**
     * Logs every reply in full at info level before parsing it.
     */
    public LordemexResponse(String response) {
        AppLogger.info("LordemexResponse: response= " + response);

        mResponse = response;
        mErrorMessage = "";
        mErrorCode = 0;
        try {
            JSONObject mainObject = new JSONObject(mResponse);
            // Success is boolean true or a positive integer, so {"success":1} passes and
            // {"success":0,"reason":"no valid user"} fails with code 401. A reply without the key,
            // such as {"data":[]}, counts as success.
            if (mainObject.has("success")) {
                mSuccess = mainObject.optBoolean("success", false)
                        || mainObject.optInt("success", 0) > 0;
                mErrorMessage = mainObject.optString("reason", "");
            } else {
                mSuccess = true;
            }
            setErrorCode();
        } catch (JSONException e) {

            e.printStackTrace();
            // Responses without the expected JSON fields count as successful
            mSuccess = true;
            mErrorMessage = "";
            setErrorCode();
        }
    }

    /**
     * Only a failed reply gets a code; a successful one keeps the 0 set in the constructor.
     */
    private void setErrorCode() {
        if (!mSuccess) {
            mErrorCode = getErrorCodeFromMessage(mErrorMessage);
        }
    }

    /**
     * Only the exact, case-sensitive text "no valid user" maps to NO_VALID_USER (401). Any other
     * text, an empty reason or null gives UNKNOWN_ERROR (400).
     */
    private int getErrorCodeFromMessage(String message) {

        int code;
        if(message == null){
            return UNKNOWN_ERROR;
        }

        if(message.equals("no valid user")){
            code = NO_VALID_USER;
        }else code = UNKNOWN_ERROR;

        return code;

    }

    public int getErrorCode(){

        return mErrorCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getResponseJSON() {
        return mResponse;
    }

    public void setResponse(String response) {
        this.mResponse = response;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String message) {
        this.mErrorMessage = message;
    }
}
