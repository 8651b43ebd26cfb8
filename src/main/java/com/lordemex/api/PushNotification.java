/*
 * Jackson holder of a notification's title and body; both stay null when missing, and other keys
 * in the data are skipped.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Content of a push notification's data, as far as the app reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotification {

    private String title;
    private String body;

    public PushNotification() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
