/*
 * Callbacks the presenter uses to drive the light-list screen: loading state, loaded lights, load
 * errors, and save progress and outcome.
 */
package com.lordemex.worksWith.philips.list;

import com.lordemex.api.PhilipsLightItem;
import com.lordemex.residents.MvpView;

import java.util.List;

interface PhilipsLightListView extends MvpView {

    void showLights(List<PhilipsLightItem> lights);

    void showNoInternetError();

    void showAccountError();

    void showEmptyList();

    void showGenericError(int error);

    void showSaveError(int error);

    void onRuleSaved();

    void onRuleDeleted();

    void showSaving();
    void hideSaving();
}
