/*
 * Callback for one HTTP request: a success path with the body, and two error paths.
 */
package com.lordemex.api;

public interface LordemexHttpHandlerListener {

    void onSuccess(String response);

    void onError(int errorCode, String response);

    void onError(int errorCode);
}
