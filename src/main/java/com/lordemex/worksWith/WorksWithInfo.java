/*
 * Parcelable record of one integration entry: its type, name, description, URL and enabled flag.
 * Only the enabled flag can change after construction. The parcel holds name, url, type ordinal,
 * enabled byte and description in that order, and the Parcel constructor reads them back in the
 * same order.
 */
package com.lordemex.worksWith;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordemex.worksWith.menu.IntegrationType;

public class WorksWithInfo implements Parcelable {
    private String name;
    private String description;
    private String url;
    private IntegrationType type;
    private boolean enabled;

    /**
     * The icon argument is stored as url and returned by getUrl.
     */
    public WorksWithInfo(IntegrationType type, String name, String icon, boolean enabled, String description) {
        this.name = name;
        this.url = icon;
        this.type = type;
        this.enabled = enabled;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public IntegrationType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        // A null type is written as -1. Otherwise the enum ordinal is written, so reordering
        // IntegrationType constants changes how earlier parcelled values decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
    }

    protected WorksWithInfo(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        int tmpType = in.readInt();
        // -1 maps back to null; any other value indexes IntegrationType.values().
        this.type = tmpType == -1 ? null : IntegrationType.values()[tmpType];
        this.enabled = in.readByte() != 0;
        this.description = in.readString();
    }

    public static final Parcelable.Creator<WorksWithInfo> CREATOR = new Parcelable.Creator<WorksWithInfo>() {
        @Override
        public WorksWithInfo createFromParcel(Parcel source) {
            return new WorksWithInfo(source);
        }

        @Override
        public WorksWithInfo[] newArray(int size) {
            return new WorksWithInfo[size];
        }
    };
}
