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
        AppLogger.log("onFailure: status " + statusCode + " " + error);
        mRequest = responseBody != null ? new String(responseBody) : "";
        mResult = new LordemexResponse(mRequest);
        mResult.setSuccess(false);
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public LordemexResponse getResult() {
        // After a failure mResult is a failed response built from the error body of that
        // failure. Before any answer the result is built lazily from mRequest.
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
