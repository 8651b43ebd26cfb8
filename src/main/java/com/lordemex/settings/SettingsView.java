/*
 * View contract for SettingsPresenter; adds nothing to MvpView.
 */
package com.lordemex.settings;

import com.lordemex.residents.MvpView;

public interface SettingsView extends MvpView {
}
