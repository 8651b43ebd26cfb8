/*
 * Edit-screen contract for map location, save outcome, error text and address-not-found reporting.
 */
package com.lordemex.house.edit;

import com.lordemex.residents.MvpView;
import com.google.android.gms.maps.model.LatLng;

public interface HouseEditView extends MvpView {

    void showLocation(LatLng location);

    void onSaveSuccess();

    void showError(String error);

    void showAddressNotFound();
}
