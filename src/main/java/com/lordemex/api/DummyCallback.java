/*
 * Receives a DummyHttpRequest's canned response text or an error code.
 */
package com.lordemex.api;

public interface DummyCallback {
    void onDummySuccess(String responseText);
    void onDummyFail(int errorCode);
}
