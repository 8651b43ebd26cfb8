/*
 * Stand-in for the controller of an outside fingerprint-scanner library (com.fingerprint.scanner), which no
 * registry here serves.
 */
package com.fingerprint.scanner;

/**
 * Listening state of the fingerprint sensor on the PIN screens: started while the fingerprint
 * prompt is shown, stopped when the screen pauses.
 */
public class FingerprintController {

    private boolean listening;

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }

}
