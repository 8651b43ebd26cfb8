/*
 * Lists what the notifications screen must offer its presenter: showing or appending notification
 * pages, details, recording status and files, and the different empty, limit and error states.
 */
package com.lordemex.notifications;

import com.lordemex.api.AlarmDetails;
import com.lordemex.api.AlarmLogInformation;
import com.lordemex.api.Recording;
import com.lordemex.residents.MvpView;

import java.io.File;
import java.util.List;

public interface NotificationsView extends MvpView {

    void showNotifications(List<AlarmLogInformation> notifications);

    /**
     * Called for every page after the first, with only the new entries.
     */
    void appendNotifications(List<AlarmLogInformation> notifications);

    void showNotificationDetails(String id, AlarmDetails details);

    void showErrorMessage(String message);

    void showNoMoreNotifications();

    void showFreemiumLimit();

    void showEndOfList();

    void onRequestFinished();

    void showDetailsError(String error);

    void showNoDetails();

    void showRecordingStatus(boolean show);

    void showRecordingDownload(Recording recording, File file);

    void showRecordingPlayback(Recording recording, File file);

    void showRecordingError(String error);
}
