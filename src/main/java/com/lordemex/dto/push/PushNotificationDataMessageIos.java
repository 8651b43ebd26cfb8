/*
 * Generic message with two string fields, to and priority, and two payload slots whose types the
 * caller picks. Both slot types must be Serializable so the whole message can be Java-serialized.
 * StubPayload fits either slot when there is nothing to carry.
 */
package com.lordemex.dto.push;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored. Because T and Q are erased at runtime, reading JSON into
 * this class needs the full generic type passed to the mapper.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationDataMessageIos<T extends Serializable, Q extends Serializable>
        implements Serializable {

    private static final long serialVersionUID = 1834102066444538403L;

    private String to;
    private String priority;
    private T notification;
    private Q data;

    public PushNotificationDataMessageIos() {
    }

    /**
     * All four values are stored as given, and null payloads are accepted.
     */
    public PushNotificationDataMessageIos(String to, String priority, T notification, Q data) {
        this.to = to;
        this.priority = priority;
        this.notification = notification;
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public T getNotification() {
        return notification;
    }

    public void setNotification(T notification) {
        this.notification = notification;
    }

    public Q getData() {
        return data;
    }

    public void setData(Q data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PushNotificationDataMessageIos{" +
                "to='" + to + '\'' +
                ", priority='" + priority + '\'' +
                ", notification=" + notification +
                ", data=" + data +
                '}';
    }
}
