/*
 * Represents a home's alarm state as a home id and one of three type strings. The static factory
 * turns two flags into the type through typeFromAlarmStatus and pairs it with the home id, while
 * Jackson can also fill the object from JSON through the setters.
 */
package com.lordemex.dto.integration;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object for an alarm status event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmStatusEvent implements Serializable {

	private static final long serialVersionUID = 8663449408975448685L;
	
	public static final String ARMED = "armed";
    public static final String PARTIALLY_ARMED = "partially";
    public static final String DISARMED = "disarmed";

    private Integer homeId;

    private String eventType;

    public AlarmStatusEvent() {
    }

    public AlarmStatusEvent(Integer homeId, String eventType) {
        this.homeId = homeId;
        this.eventType = eventType;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        // Labels the text "Event" rather than with the class name.
        return "Event{" +
                "homeId=" + homeId +
                ", eventType='" + eventType + '\'' + '}';
    }

    /**
     * The int homeId is autoboxed, so events made here never carry a null home id.
     */
    public static AlarmStatusEvent fromAlarmStatus(int homeId, boolean partiallyArmed, boolean armed) {
        return new AlarmStatusEvent(homeId, typeFromAlarmStatus(partiallyArmed, armed));
    }

    /**
     * Fully armed takes precedence over partially armed.
     */
    public static String typeFromAlarmStatus(boolean partiallyArmed, boolean armed) {
        // Example: armed=true with partiallyArmed=true still yields "armed"; both false yields
        // "disarmed".
        if (armed) {
            return ARMED;
        }
        if (partiallyArmed) {
            return PARTIALLY_ARMED;
        }
        return DISARMED;
    }
    
}
