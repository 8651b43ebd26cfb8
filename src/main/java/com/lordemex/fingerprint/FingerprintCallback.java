/*
 * Callback contract for a fingerprint authentication flow: start, error with id and message,
 * success with its crypto object, failure and cancellation.
 */
package com.lordemex.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintCallback {
    void onAuthenticationStart();

    void onAuthenticationError(int errMsgId, String errString);

    void onAuthenticationSucceeded(FingerprintManager.CryptoObject result);

    void onAuthenticationFailed();

    void onAuthenticationCancelled();
}
