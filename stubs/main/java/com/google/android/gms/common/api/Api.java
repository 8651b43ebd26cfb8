/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services base, which needs Play
 * services on the device): the name of an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    /**
     * Built from a name alone in this stub, unlike Play services, whose Api also takes a client
     * builder and a client key.
     */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
