/*
 * Static lookups that turn device data into display resources. A device class number maps to an
 * icon drawable, and a camera firmware upgrade step code maps to localized text. The class also
 * holds a shared timeout and fixed gateway names.
 */
package com.lordemex.resources;

import android.content.Context;

import com.phonegap.lordemex.R;

public class DeviceResources {

    public static int getDeviceIcon(int deviceClass) {
        // Several classes share an icon; for example, 16 and 31 both give the movement detector.
        // Any class not listed falls back to the generic icon.
        switch (deviceClass) {
            case 14:
                return R.drawable.ic_keyfob_icon;
            case 15:
                return R.drawable.ic_door_window_sensor_icon;
            case 16:
                return R.drawable.ic_movement_detector_icon;
            case 17:
                return R.drawable.ic_smoke_detector_icon;
            case 18:
                return R.drawable.ic_co_detector_icon;
            case 19:
                return R.drawable.ic_keypad_icon;
            case 20:
                return R.drawable.ic_panic_button_icon;
            case 21:
                return R.drawable.ic_leakage_detector_icon;
            case 22:
                return R.drawable.ic_panic_button_icon;
            case 25:
                return R.drawable.ic_co_detector_icon;
            case 27:
                return R.drawable.ic_keypad_icon;
            case 28:
                return R.drawable.ic_bellbox_icon;
            case 30:
                return R.drawable.ic_indoor_siren_icon;
            case 31:
                return R.drawable.ic_movement_detector_icon;
            case 35:
                return R.drawable.ic_glass_break_detector_icon;
            case 36:
                return R.drawable.icon_notifications_thermostat_set_point;
            case 49:
                return R.drawable.ic_panic_button_icon;
            case 50:
                return R.drawable.ic_smart_plug_icon;
            case 51:
                return R.drawable.ic_outdoor_camera_icon;
            case 52:
                return R.drawable.ic_glass_break_detector_icon;
            case 131:
                return R.drawable.ic_bellbox_icon;
            default:
                return R.drawable.ic_generic;
        }
    }

    public static String getCameraUpgradeStep (String step, Context context){
        // Matching ignores case, so "cam_fw_010_start" gives the start text. The step must not be
        // null, because equalsIgnoreCase is called on it.
        if(step.equalsIgnoreCase("CAM_FW_010_START")){
            return context.getString(R.string.camera_upgrade_step_start);
        }
        else if(step.equalsIgnoreCase("CAM_FW_020_REBOOT")){
            return context.getString(R.string.camera_upgrade_step_reboot);
        }
        else if(step.equalsIgnoreCase("CAM_FW_030_PING")){
            return context.getString(R.string.camera_upgrade_step_ping);
        }
        else if(step.equalsIgnoreCase("CAM_FW_040_WRITE")){
            // The write step has no text of its own and shows the generic text, the same as any
            // unrecognised code in the final else.
            return context.getString(R.string.camera_upgrade_generic_step);
        }
        else if(step.equalsIgnoreCase("CAM_FW_050_PING")){
            // Both ping steps, 030 and 050, show the same ping text.
            return context.getString(R.string.camera_upgrade_step_ping);
        }
        else if(step.equalsIgnoreCase("CAM_FW_080_FAIL")){
            return context.getString(R.string.camera_upgrade_step_fail);
        }
        else if(step.equalsIgnoreCase("CAM_FW_100_SUCCESS")){
            return context.getString(R.string.camera_upgrade_step_success);
        }
        else {
            return context.getString(R.string.camera_upgrade_generic_step);
        }
    }

    /**
     * 15 * 60 * 1000 = 900000 ms, which is fifteen minutes. Because it is a mutable static, a
     * change anywhere is seen by every reader.
     */
    public static long timeoutMillis = 15 * 60 * 1000;

    public static String getRatingGatewayName(Context context) {
        return "Gateway_Rating_Prod";
    }

    public static String getFeedbackGatewayName(Context context) {
        return "Gateway_Feedback_Prod";
    }

}
