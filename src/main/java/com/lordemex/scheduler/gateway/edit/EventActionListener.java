/*
 * Callbacks from event list rows: delete one event, request a new one, or edit one.
 */
package com.lordemex.scheduler.gateway.edit;

import com.lordemex.api.GatewayEvent;

public interface EventActionListener {

  void onEventDeleted(int position, GatewayEvent gatewayEvent);

  void onAddEventRequested();

  void onEventEdit(int position, GatewayEvent event);
}
