/*
 * Declares the callback a screen gets when the user taps an accessory.
 */
package com.lordemex.devices;

import androidx.annotation.NonNull;

import com.lordemex.model.Accessory;

public interface AccessoryListener {
	void onAccessoryClicked(@NonNull final Accessory accessory);
}
