/*
 * Implemented by the host of NoticeDetailsDialog to fetch details for one alarm log id.
 */
package com.lordemex.notifications.details;

public interface NotificationDetailsLoader {

    void requestDetails(String alarmLogId);
}
