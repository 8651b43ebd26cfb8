/*
 * Callback that SettingsAdapter uses to report which settings row was tapped.
 */
package com.lordemex.settings;

public interface OnSettingsItemClickListener {
    void onItemClick(SettingsType settingsType);
}
