/*
 * Message holding a home id and an alarm type string. It can be serialized by Jackson and by Java,
 * and is built either with the constructor or, when read from JSON, with the no-arg constructor
 * and setters.
 */
package com.lordemex.dto.push;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are dropped instead of failing the read. A missing homeId stays 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmRequest implements Serializable {

    private static final long serialVersionUID = 84534010174088716L;

    private int homeId;
    private String alarmType;

    public AlarmRequest() {
    }

    public AlarmRequest(int homeId, String alarmType) {
        this.homeId = homeId;
        this.alarmType = alarmType;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    @Override
    public String toString() {
        return "AlarmRequest{" +
                "homeId=" + homeId +
                ", alarmType='" + alarmType + '\'' +
                '}';
    }
}
