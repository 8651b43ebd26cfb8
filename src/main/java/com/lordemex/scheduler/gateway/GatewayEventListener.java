package com.lordemex.scheduler.gateway;

import com.lordemex.api.GatewayEvent;

/**
 * Receives the actions chosen on one event row of the gateway schedule list.
 */
public interface GatewayEventListener {
    /**
     * Delete: the event and the day whose row was tapped.
     */
    void onGatewayEvent(GatewayEvent event, String day);

    /**
     * Edit: the event, a JSON list of the days holding an equal event, and the tapped day.
     */
    void onGatewayEvent(GatewayEvent event, String daysJson, String day);
}
