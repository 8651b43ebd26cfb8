/*
 * Notification filters, each with the integer code sent as the type when notifications are
 * requested.
 */
package com.lordemex.notifications;

public enum NotificationType {
    NOTIFICATIONS_ALL(0),
    NOTIFICATIONS_ALARM_ON(2003),
    NOTIFICATIONS_ALARM_OFF(2004),
    NOTIFICATIONS_ALARM_PARTIALLY_ON(2011);

    private final int code;

    NotificationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
