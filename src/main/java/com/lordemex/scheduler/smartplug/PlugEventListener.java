/*
 * Callback for a changed event on a given day, optionally with a schedule key.
 */
package com.lordemex.scheduler.smartplug;

import com.lordemex.api.Event;

public interface PlugEventListener {
    void onEventChanged(Event event, String dayName);

    void onEventChanged(Event event, String scheduleKey, String dayName);
}
