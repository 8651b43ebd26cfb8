/*
 * Callbacks a presenter uses to report a loaded setting, a successful save, a deletion or a failed
 * request.
 */
package com.lordemex.settings.otherAccessories;

import com.lordemex.api.AccessorySetting;
import com.lordemex.residents.MvpView;

public interface OtherAccessoriesView extends MvpView {

    void onSettingLoaded(AccessorySetting setting);
    void onSaveSuccess();

    void onDeleted();

    void onError();
}
