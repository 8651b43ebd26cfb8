/*
 * Receives add, state change, delete and edit taps from event list rows.
 */
package com.lordemex.scheduler.smartplug.edit;

import com.lordemex.api.Event;

public interface EventListListener {
    void onAddEventClicked();
    void onStateChanged(int state, int position,Event event);
    void onEventDeleted(int position,Event event);
    void onEventEdited(int position,Event event);
}
