/*
 * Callbacks for a completed PIN, a change-PIN tap and a PIN switch toggle.
 */
package com.lordemex.pincode;

public interface PinCodeListener {
    void onPinEntered(String pin);

    default void onChangePinClicked() {
    }

    default void onPinSet(boolean set) {
    }
}
