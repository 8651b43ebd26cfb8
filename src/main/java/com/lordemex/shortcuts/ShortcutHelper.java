/*
 * Publishes and toggles three launcher shortcuts that open the PIN entry screen with a requested
 * alarm action. createShortcuts builds one ShortcutInfo per action and replaces the app's dynamic
 * shortcuts with them, and setShortcutsEnabled enables or disables the same three ids. Both do
 * nothing below API 25 (Android 7.1), where ShortcutManager is absent, or when the service lookup
 * returns null.
 */
package com.lordemex.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.lordemex.pincode.screens.PinEnterActivity;
import com.phonegap.lordemex.R;

import java.util.Arrays;

/**
 * Helper class for creating app shortcuts. Shortcuts are only available in Android 7.1 and up, so
 * this class will have no effect if the device's OS version is lower than that.
 */
public class ShortcutHelper
{
    /**
     * Adds app shortcuts on supported devices.
     *
     * @param context App context.
     */
    public static void createShortcuts(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            // The service is fetched before building, but the null check comes only at the publish
            // step, so the shortcut objects are built even when the service is missing.
            ShortcutManager mgr = context.getSystemService(ShortcutManager.class);

            //region alarm_arm shortcut
            Intent armIntent = new Intent(context, PinEnterActivity.class);
            // The extra repeats the shortcut id and tells PinEnterActivity which action was
            // chosen; the three shortcuts differ only in this value, their labels and their icons.
            armIntent.putExtra("shortcut_action", "alarm_arm");
            // Starts the PIN screen in a new task and clears any existing one, so it becomes the
            // root whatever was open before.
            armIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // ShortcutManager rejects shortcut intents that have no action, so a generic VIEW
            // action is set.
            armIntent.setAction(Intent.ACTION_VIEW);

            // This id must match the strings passed to enableShortcuts and disableShortcuts below,
            // or toggling would not reach this shortcut; the same string serves as both short and
            // long label.
            ShortcutInfo armShortcut = new ShortcutInfo.Builder(context, "alarm_arm")
                    .setShortLabel(context.getString(R.string.app_shortcut_label_arm))
                    .setLongLabel(context.getString(R.string.app_shortcut_label_arm))
                    .setIcon(Icon.createWithResource(context, R.drawable.button_alarm_on))
                    .setIntent(armIntent)
                    .build();
            //endregion

            //region alarm_disarm shortcut
            Intent disarmIntent = new Intent(context, PinEnterActivity.class);
            disarmIntent.putExtra("shortcut_action", "alarm_disarm");
            disarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            disarmIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo disarmShortcut = new ShortcutInfo.Builder(context, "alarm_disarm")
                    .setShortLabel(context.getString(R.string.app_shortcut_label_disarm))
                    .setLongLabel(context.getString(R.string.app_shortcut_label_disarm))
                    .setIcon(Icon.createWithResource(context, R.drawable.button_alarm_off))
                    .setIntent(disarmIntent)
                    .build();
            //endregion

            //region alarm_partially_arm shortcut
            Intent partiallyArmIntent = new Intent(context, PinEnterActivity.class);
            partiallyArmIntent.putExtra("shortcut_action", "alarm_partially_arm");
            partiallyArmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            partiallyArmIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo partiallyArmShortcut = new ShortcutInfo.Builder(context, "alarm_partially_arm")
                    .setShortLabel(context.getString(R.string.app_shortcut_label_partially_arm))
                    .setLongLabel(context.getString(R.string.app_shortcut_label_partially_arm))
                    .setIcon(Icon.createWithResource(context, R.drawable.button_alarm_partially_on))
                    .setIntent(partiallyArmIntent)
                    .build();
            //endregion

            if (mgr != null)
            {
                // Set the App Shortcuts
                mgr.setDynamicShortcuts(Arrays.asList(armShortcut, disarmShortcut, partiallyArmShortcut));
            }
        }
    }

    /**
     * Sets the app shortcuts on supported devices enabled or disabled.
     *
     * @param actionsEnabled Enabled state of the shortcuts.
     */
    public static void setShortcutsEnabled(Context context, boolean actionsEnabled)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            ShortcutManager mgr = context.getSystemService(ShortcutManager.class);

            if (mgr != null)
            {
                // Both branches use the same three ids as createShortcuts; neither branch rebuilds
                // the shortcuts, they only change the state of those already known by id.
                if (actionsEnabled)
                {
                    mgr.enableShortcuts(Arrays.asList("alarm_arm", "alarm_disarm", "alarm_partially_arm"));
                }
                else
                {
                    mgr.disableShortcuts(Arrays.asList("alarm_arm", "alarm_disarm", "alarm_partially_arm"));
                }
            }
        }
    }
}
