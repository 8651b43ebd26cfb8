/*
 * Callback that receives the notification entry a user tapped.
 */
package com.lordemex.notifications.list;

import com.lordemex.api.AlarmLogInformation;

public interface NotificationClickListener {
    void onNotificationClick(AlarmLogInformation alarmLogInformation);
}
