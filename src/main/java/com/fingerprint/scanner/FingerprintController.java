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
