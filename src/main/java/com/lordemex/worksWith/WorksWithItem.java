/*
 * Mutable data holder for one partner row: title, subtitle, partner type, and whether the row
 * shows as connected. It offers plain getters and setters.
 */
package com.lordemex.worksWith;

public class WorksWithItem {
    private String mTitle;
    private String mSubtitle;
    private WorksWithItemType mType;
    private boolean mConnected;

    /**
     * The type identifies a row. The fragment's addMenuItem treats two items of the same type as
     * one row, and the holder picks each logo from it. HOMEY has a logo but is never added by the
     * fragment.
     */
    public enum WorksWithItemType {
        PHILIPS,
        ENECO_TOON,
        HOMEY,
        VEILIGEBUURT,
        OLISTO,
        CONRAD
    }

    public WorksWithItem(WorksWithItemType type, String title, String subTitle, boolean connected) {
        mTitle = title;
        mSubtitle = subTitle;
        mType = type;
        mConnected = connected;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public WorksWithItemType getType() {
        return mType;
    }

    public void setType(WorksWithItemType type) {
        mType = type;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }
}
