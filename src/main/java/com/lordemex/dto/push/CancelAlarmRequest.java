/*
 * Same shape as AlarmRequest, but it carries the alarm type to cancel: a home id and a string. It
 * is filled either by the constructor or by Jackson through the no-arg constructor and setters.
 */
package com.lordemex.dto.push;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Extra JSON fields are ignored. Absent ones leave homeId at 0 and cancelAlarmType null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelAlarmRequest implements Serializable {

    private static final long serialVersionUID = -1196820906723254589L;

    private int homeId;
    private String cancelAlarmType;

    public CancelAlarmRequest() {
    }

    public CancelAlarmRequest(int homeId, String cancelAlarmType) {
        this.homeId = homeId;
        this.cancelAlarmType = cancelAlarmType;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getCancelAlarmType() {
        return cancelAlarmType;
    }

    public void setCancelAlarmType(String cancelAlarmType) {
        this.cancelAlarmType = cancelAlarmType;
    }

    @Override
    public String toString() {
        return "CancelAlarmRequest{" +
                "homeId=" + homeId +
                ", cancelAlarmType='" + cancelAlarmType + '\'' +
                '}';
    }

    /**
     * Static accessor that returns the serialization constant declared above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
