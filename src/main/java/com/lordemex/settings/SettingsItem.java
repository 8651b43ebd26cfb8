/*
 * Holds one settings row: its type plus its title and subtitle text, set once in the constructor
 * and never changed, since there are no setters.
 */
package com.lordemex.settings;

public class SettingsItem {

    private String title;

    private String subtitle;

    private SettingsType type;

    public SettingsItem(SettingsType type, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SettingsType getType() {
        return type;
    }
}
