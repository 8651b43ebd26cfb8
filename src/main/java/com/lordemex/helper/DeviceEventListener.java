package com.lordemex.helper;

import com.lordemex.api.Camera;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.SmartPlugState;

/**
 * Host-side receiver for what the dashboard's camera, smart plug and thermostat rows ask for. The
 * smart plug state callback carries both the old and new states.
 */
public interface DeviceEventListener {
    void onCameraSettingsRequested(Camera camera);

    void onStreamRequested(Camera camera, String ipCamUrl);

    boolean isUpgradeFinished(Camera camera);

    void onCameraUpgradeRequested(Camera camera);

    String getUpgradeStep(String cameraId);

    void onThermostatModeSet(String thermostatId, String newMode, String thermostatName);

    void onStartRecording(String cameraId);

    void onThermostatSeeking(String thermostatId);

    void setUpgradeFinished(boolean finished, String cameraId);

    void onThermostatTemperatureSet(String thermostatId, float newValue, String thermostatName);

    void onSmartPlugStateChanged(String smartPlugId, SmartPlugState previousState, SmartPlugState newState, String smartPlugName);

    void onSmartPlugSettingsRequested(SmartPlug smartPlug);
}
