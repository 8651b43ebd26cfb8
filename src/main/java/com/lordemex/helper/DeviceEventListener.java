package com.lordemex.helper;

import com.lordemex.api.Camera;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.SmartPlugState;

/**
 * Host-side receiver for camera, smart plug, sensor, status and message events. The smart plug
 * state callback carries both the old and new states.
 */
public interface DeviceEventListener {
    void onCameraEvent(Camera camera);

    void onCameraEvent(Camera camera, String state);

    boolean isUpgradeFinished(Camera camera);

    void onCameraRemoved(Camera camera);

    String getStatusText(String state);

    void onMessage(String title, String description, String appliance);

    void onError2(String description);

    void onWarning(String description);

    void onStatusChanged(boolean hasJobs, String appliance);

    void onSensorValue(String sensor, float value, String unit);

    void onSmartPlugStateChanged(String smartPlugSerial, SmartPlugState oldState, SmartPlugState newState, String fullMessage);

    void onSmartPlugEvent(SmartPlug smartPlug);
}
