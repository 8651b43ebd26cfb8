/*
 * Receives an event confirmed in the add/edit dialog.
 */
package com.lordemex.scheduler.smartplug.edit;

import com.lordemex.api.Event;

public interface EventSaveListener {
    void onEventSaved(Event event,boolean isEdit);
}
