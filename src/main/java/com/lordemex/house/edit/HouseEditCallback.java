/*
 * Callbacks for when geofence drawing can start and when an Address is found.
 */
package com.lordemex.house.edit;

import android.location.Address;

public interface HouseEditCallback {


    void onGeofenceReady();

    void onAddressFound(Address location);

}
