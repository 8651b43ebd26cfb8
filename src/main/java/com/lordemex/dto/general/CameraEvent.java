/*
 * Records a camera event for a home: the camera's name, the home id and an event type string, read
 * by Jackson with unknown properties ignored.
 */
package com.lordemex.dto.general;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object for a camera event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CameraEvent implements Serializable {

	private static final long serialVersionUID = 3867594554604521095L;
	
	/**
	 * These three constants give event type values; nothing in this class checks that evenType
	 * holds one of them, since the constructor and setter accept any string.
	 */
	public static final String MOTION_DISABLED = "motionDisabled";
    public static final String MOTION_ENABLED = "motionEnabled";
    public static final String MOTION_RECORDING = "motionDetectionVideoRecording";

	private String cameraName;

	/**
	 * Boxed, so an event without a home id keeps null here.
	 */
	private Integer homeId;

	private String evenType;

    public CameraEvent() {
    }

    public CameraEvent(String cameraName, Integer homeId, String evenType) {
        this.cameraName = cameraName;
        this.homeId = homeId;
        this.evenType = evenType;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public String getEvenType() {
        return evenType;
    }

    public void setEvenType(String evenType) {
        this.evenType = evenType;
    }

    @Override
    public String toString() {
        // evenType appears under that spelling, matching the getter and setter from which Jackson
        // takes the JSON property name.
        return "CameraEvent{" +
                "cameraName='" + cameraName + '\'' +
                ", homeId=" + homeId +
                ", evenType='" + evenType + '\'' +
                '}';
    }
}
