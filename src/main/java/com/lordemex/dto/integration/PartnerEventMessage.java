/*
 * Holds a home id and an event type string for a partner event, in the same shape as
 * AlarmStatusEvent but with no factory or fixed type values.
 */
package com.lordemex.dto.integration;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object for a partner event message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerEventMessage implements Serializable {

	private static final long serialVersionUID = 5639167956303937797L;

	/**
	 * Boxed, so it stays null when the JSON omits it.
	 */
	private Integer homeId;

    /**
     * Any string is accepted; nothing here limits it to a set of values.
     */
    private String eventType;

    public PartnerEventMessage() {
    }

    public PartnerEventMessage(Integer homeId, String eventType) {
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
        return "PartnerEventMessage{" +
                "homeId=" + homeId +
                ", eventType='" + eventType + '\'' +
                '}';
    }
}
