/*
 * Receives each event the time dialog builds, and whether it was an edit.
 */
package com.lordemex.scheduler.gateway.edit;

import com.lordemex.api.GatewayEvent;

public interface EventSaveListener {

  void onEventSaved(GatewayEvent event, boolean isEdit);
}
