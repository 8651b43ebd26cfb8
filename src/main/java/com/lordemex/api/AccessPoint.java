package com.lordemex.api;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Plain holder for an access point's alg, auth, essid and signal values. The ints stay 0 and essid
 * stays null until set, and nothing here checks them.
 */
public class AccessPoint {

    @a_2
    @c_2(a = "alg")
    private int alg;
    @a_2
    @c_2(a = "auth")
    private int auth;
    @a_2
    @c_2(a = "essid")
    private String essid;
    @a_2
    @c_2(a = "signal")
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
