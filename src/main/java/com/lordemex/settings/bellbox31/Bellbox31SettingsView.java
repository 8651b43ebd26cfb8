/*
 * Callbacks that the presenter uses to report loaded or saved settings, empty results and failures
 * back to the settings screen.
 */
package com.lordemex.settings.bellbox31;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.Bellbox31Setting;
import com.lordemex.residents.MvpView;

/**
 * MVP view for the Bellbox 3.1 settings screen.
 */
public interface Bellbox31SettingsView extends MvpView {

    void onBellbox31SettingLoaded(Bellbox31Setting bellbox31Setting);

    void onAccessorySettingLoaded(AccessorySetting accessorySetting);

    void onBellbox31SettingSaved(Bellbox31Setting bellbox31Setting);

    void onAccessorySettingSaved(AccessorySetting accessorySetting);

    /**
     * Called when loading yields no settings.
     */
    void onSettingsEmpty();

    void showUnexpectedError();
}
