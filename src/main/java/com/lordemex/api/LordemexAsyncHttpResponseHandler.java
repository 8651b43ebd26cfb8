package com.lordemex.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import logging.core.AppLogger;

/**
 * The type Lordemex async http response handler.
 */
public class LordemexAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = "LordemexAsyncHttp";
    public static final int EMPTY_USER_AND_PASSWORD = 1;

    private LordemexResponse mResult;
    private String mRequest;

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // new String(byte[]) decodes using the platform default charset.
        mRequest = new String(responseBody);
        mResult = new LordemexResponse(new String(responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public LordemexResponse getResult() {
        // After a failure mResult stays null. The result is then built lazily from the last
        // successful body, or from null if no body arrived.
        if (mResult == null) {
            AppLogger.log("getResult: result is null");
            mResult = new LordemexResponse(mRequest);
        }
        return mResult;
    }

    /**
     * Sets result.
     *
     * @param result the result
     */
    public void setResult(LordemexResponse result) {
        mResult = result;
    }
}
