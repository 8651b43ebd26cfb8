/*
 * Stand-in for Firebase App Indexing's Action (the service is Google's; not rebuilt here): a named in-app view.
 */
package com.google.firebase.appindexing;

public class Action {

    private final String name;
    private final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
