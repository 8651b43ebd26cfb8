/*
 * Callbacks through which Bell16SettingsPresenter reports save, load, delete and error outcomes.
 */
package com.lordemex.settings.bellbox16;

import com.lordemex.api.AccessorySetting;
import com.lordemex.residents.MvpView;

public interface Bell16SettingsView extends MvpView {

    void onSettingsSaved();

    void onBellSettingSaved();

    void showError();

    void onAccessoryDeleted();

    void onSettingLoaded(AccessorySetting accessorySetting);
}
