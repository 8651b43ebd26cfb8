/*
 * Mutable bean for a scene write, made of a list of device id strings, one logic unit id and a
 * name, all null until set.
 */
package com.lordemex.api.mozaiq.dto;

import java.util.List;

/**
 * Form body of a new or changed scene: its devices, logic unit and name.
 */
public class MozaiqSceneRequest {

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * in this body.
     */
    private List<String> deviceIds;
    private String logicUnitId;
    private String name;

    public MozaiqSceneRequest() {
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public String getLogicUnitId() {
        return logicUnitId;
    }

    public void setLogicUnitId(String logicUnitId) {
        this.logicUnitId = logicUnitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
