/*
 * Identifies each settings row, which drives its icon and target screen.
 */
package com.lordemex.settings;

public enum SettingsType {

    DEVICES,
    THEME,
    SMART,
    CONTACTS,
    RESIDENTS,
    HOUSE,
    AUTHENTICATION,
    LANGUAGE,
    FEEDBACK
}
