/*
 * Carries one scanned wireless network entry for JSON binding: Gson fills and writes the four
 * fields under the keys named in SerializedName, and the accessors only store and return them
 * without checks.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessPoint {

    /**
     * Expose matters only when Gson is built to skip unexposed fields; the int fields read as 0 if
     * their key is absent from the JSON.
     */
    @Expose
    @SerializedName("alg")
    private int alg;
    @Expose
    @SerializedName("auth")
    private int auth;
    @Expose
    @SerializedName("essid")
    private String essid;
    @Expose
    @SerializedName("signal")
    private int signal;

    public int getAlg() {
        return alg;
    }

    public void setAlg(int alg) {
        this.alg = alg;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

}
