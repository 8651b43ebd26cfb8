/*
 * Identifies each settings row; SettingsFragment maps these to icons.
 */
package com.lordemex.settings;

public enum SettingsItemType {
    DEVICES,
    THEME,
    CONTACTS,
    USERS,
    HOUSE,
    PASSCODE,
    LANGUAGE,
    PUSH_NOTIFICATIONS,
    RESIDENTS
}
