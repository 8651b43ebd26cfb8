/*
 * Forwards every broadcast it receives, unchanged, to GeofenceTransitionService, where it is
 * handled as queued background work.
 */
package com.lordemex.house.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartJobIntentServiceReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionService.enqueue(context, intent);
    }
}
