/*
 * Holds whether a connection is up, along with the Wi-Fi network name and the IPv4 address. Gson
 * and Jackson map it to JSON under the same three keys, and Android can pass it in a Parcel.
 * writeToParcel and the Parcel constructor must stay in step: connected as one byte, then
 * ipV4Address, then wifiEssid. CREATOR rebuilds instances through that constructor.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class ConnectionStatus implements Parcelable {

    @Expose
    @SerializedName("connected")
    @JsonProperty("connected")
    private boolean connected;
    @Expose
    @SerializedName("wifiEssid")
    @JsonProperty("wifiEssid")
    private String wifiEssid;
    @Expose
    @SerializedName("ipV4Address")
    @JsonProperty("ipV4Address")
    private String ipV4Address;

    public ConnectionStatus() {
    }

    /**
     * Leaves ipV4Address and wifiEssid null.
     */
    public ConnectionStatus(boolean connected) {
        this.connected = connected;
    }

    /**
     * The address argument comes before the network name, which is not the order the fields are
     * declared in.
     */
    public ConnectionStatus(boolean connected, String ipV4Address, String wifiEssid) {
        this.connected = connected;
        this.ipV4Address = ipV4Address;
        this.wifiEssid = wifiEssid;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getWifiEssid() {
        return wifiEssid;
    }

    public void setWifiEssid(String wifiEssid) {
        this.wifiEssid = wifiEssid;
    }

    public String getipV4Address() {
        return ipV4Address;
    }

    public void setipV4Address(String ipV4Address) {
        this.ipV4Address = ipV4Address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as byte 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.connected ? (byte) 1 : (byte) 0);
        // This order must match the reads in the Parcel constructor, or the two strings come back
        // swapped.
        dest.writeString(this.ipV4Address);
        dest.writeString(this.wifiEssid);
    }

    protected ConnectionStatus(Parcel in) {
        this.connected = in.readByte() != 0;
        this.ipV4Address = in.readString();
        this.wifiEssid = in.readString();
    }

    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new Parcelable.Creator<ConnectionStatus>() {
        @Override
        public ConnectionStatus createFromParcel(Parcel source) {
            return new ConnectionStatus(source);
        }

        @Override
        public ConnectionStatus[] newArray(int size) {
            return new ConnectionStatus[size];
        }
    };
}
