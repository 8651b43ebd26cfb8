/*
 * Callbacks a presenter makes into its screen: a loaded or saved setting, an error, or a close
 * request.
 */
package com.lordemex.settings.accessories;

import com.lordemex.api.AccessorySetting;
import com.lordemex.residents.MvpView;

public interface AccessorySettingsView extends MvpView {
    void showSetting(AccessorySetting accessorySetting);

    void updateSetting(AccessorySetting accessorySetting);

    void showError();

    void closeScreen();
}
