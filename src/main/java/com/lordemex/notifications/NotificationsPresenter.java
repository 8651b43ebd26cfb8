/*
 * Loads the notification list page by page, notification details, account status and recordings
 * for a NotificationsView, and turns each network result into view calls. Requests go through
 * LordemexRestClient with callbacks that may arrive after the view has detached, so every view
 * call is guarded by isAttached. The offset field is the shared paging cursor: loadNotifications
 * sends it and raises it by 15 after a non-empty page, and the error handling resets it to zero on
 * most failures. The freemium flag saved by loadAccountStatus decides whether loadNotifications
 * calls the server at all.
 */
package com.lordemex.notifications;

import android.content.Context;

import com.lordemex.api.AlarmDetails;
import com.lordemex.api.AlarmLogInformation;
import com.lordemex.api.AlarmLogsInformation;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.Recording;
import com.lordemex.camera.VideoRecordingHelper;
import com.lordemex.dto.account.AccountStatusDto;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class NotificationsPresenter extends MvpBasePresenter<NotificationsView> {

    private final Context context;
    private final LordemexRestClient restClient;
    /**
     * Number of notifications already shown; zero means the next page replaces the list, and any
     * higher value means it is appended.
     */
    private int offset;

    public NotificationsPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
        this.offset = 0;
    }

    /**
     * Stores the freemium flag from the account status in QueryPreferences for later
     * loadNotifications calls. Failures or an unreadable reply leave the stored flag as it was,
     * and every outcome ends the loading state.
     */
    public void loadAccountStatus(){
        if(isAttached()) {
            getView().startLoading();
        }

        restClient.getAccountStatus(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                AccountStatusDto accountStatus = LordemexFetcher.getAccountStatus(content);
                boolean isFreemium = false;
                if (accountStatus != null){
                    isFreemium = accountStatus.isFreemium();
                    QueryPreferences.setFreemium(context, isFreemium);
                    timber.log.Timber.d("onSuccess: getAccountStatus: isFreemium = " +isFreemium);
                }
                finishLoading();
            }

            @Override
            public void onError(int errorCode) {
                finishLoading();
            }

            @Override
            public void onError(int errorCode, String content) {
                finishLoading();
            }
        });

    }


    public void loadNotifications(final NotificationType notificationType) {
        // The spinner is shown only for the first page; later pages load while the list is already
        // visible.
        if(isAttached() && offset == 0) {
            getView().startLoading();
        }

        // freemium accounts are handled like a forbidden response
        if(QueryPreferences.isFreemium(context)){
            // No request is sent; code 403 makes handleNotificationError reset the offset and show
            // the freemium limit.
            handleNotificationError(403);

            return;
        }

        // Requests 15 entries starting at offset; the filter is passed as its numeric code, 0 for
        // NOTIFICATIONS_ALL.
        restClient.getNotificationsSecure(context, offset, 15, notificationType.getCode(),
                new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String content) {
                        AlarmLogsInformation alarmInfo = LordemexFetcher.getNotifications(content);
                        if (alarmInfo != null && alarmInfo.getAlarmLogInformations() != null &&
                                alarmInfo.getAlarmLogInformations().size() > 0) {
                            // This must run before the offset increase, because showNotifications
                            // reads offset to choose between replacing and appending. With offset
                            // 0 the first page replaces the list and offset becomes 15; the next
                            // page at offset 15 is appended and moves it to 30.
                            showNotifications(alarmInfo.getAlarmLogInformations());
                            offset += 15;
                        } else {
                            // 1 marks an empty page
                            handleNotificationError(1);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        handleNotificationError(errorCode);
                    }

                    @Override
                    public void onError(int errorCode, String content) {
                        handleNotificationError(errorCode);
                    }
                });
    }

    /**
     * A reply counts as a result when it holds at least one notice or one video entry; otherwise
     * code 1 makes the view show that there are no details.
     */
    public void loadNotificationDetails(final String id) {
        restClient.getNotificationDetailsSecure(context, id, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                AlarmDetails alarmDetails = LordemexFetcher.getNotificationDetails(content);
                if (alarmDetails != null && (!CollectionUtils.isEmpty(alarmDetails.getNoticeDetailsList()) ||
                        !CollectionUtils.isEmpty(alarmDetails.getVideoDetailsList()))) {
                    showNotificationDetails(id, alarmDetails);
                } else {
                    handleDetailsError(1);
                }
            }

            @Override
            public void onError(int errorCode) {
                handleDetailsError(errorCode);
            }

            @Override
            public void onError(int errorCode, String content) {
                handleDetailsError(errorCode);
            }
        });
    }

    public void playRecording(Recording recording) {
        fetchRecording(recording, false);
    }

    public void downloadRecording(Recording recording) {
        fetchRecording(recording, true);
    }

    /**
     * A new VideoRecordingHelper is made for each call, and its callbacks are forwarded to the
     * view. The download flag is passed through to downloadAndPlay, which reports back through
     * onVideoDownloaded or onVideoReady.
     */
    private void fetchRecording(final Recording recording, boolean download) {
        VideoRecordingHelper helper = new VideoRecordingHelper(context);
        helper.setListener(new VideoRecordingHelper.DownloadCallbacks() {
            @Override
            public void showLoading(boolean show) {
                showRecordingStatus(show);
            }

            @Override
            public void onVideoDownloaded(File file) {
                showRecordingDownload(recording, file);
            }

            @Override
            public void onVideoReady(File file) {
                showRecordingPlayback(recording, file);
            }

            @Override
            public void showError(String error) {
                showRecordingError(error);
            }
        });
        helper.downloadAndPlay(context, recording.getDate(), recording.getAuthKey(),
                recording.getCameraId(), download, false);
    }

    private void showNotifications(List<AlarmLogInformation> notifications) {
        if(isAttached()) {
            // Only the first page stops the loading spinner, since only that page started it.
            if(offset > 0) {
                getView().appendNotifications(notifications);
            } else {
                getView().stopLoading();
                getView().showNotifications(notifications);
            }
        }
    }

    /**
     * Loading stops for every code. Code 1 is the empty-page marker: after earlier pages it only
     * reports that no more exist and keeps the offset, but on the first page it resets the offset
     * and shows an error message with code 1. Code 0 ends the list, 403 shows the freemium limit,
     * and any other code shows the generic message; all three reset the offset so the next load
     * starts from the first page.
     */
    private void handleNotificationError(int errorCode) {
        if(isAttached()) {
            getView().stopLoading();

            switch (errorCode) {
                case 0:
                    resetOffset();
                    getView().showEndOfList();
                    break;

                case 1:
                    if(offset > 0) {
                        getView().showNoMoreNotifications();
                    } else {
                        resetOffset();
                        getView().showErrorMessage(context.getString(R.string.get_notifications_error,
                                errorCode));
                    }
                    break;
                case 403:
                    resetOffset();
                    getView().showFreemiumLimit();

                    break;
                default:
                    resetOffset();
                    getView().showErrorMessage(context.getString(R.string.get_notifications_error,
                            errorCode));
                    break;
            }
        }
    }

    private void showNotificationDetails(String id, AlarmDetails details) {
        if(isAttached()) {
            getView().showNotificationDetails(id, details);
        }
    }

    /**
     * Used only by loadAccountStatus, on success and on both error paths alike.
     */
    private void finishLoading() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onRequestFinished();
        }
    }

    /**
     * Code 1 is the empty-reply marker from loadNotificationDetails; every other value is treated
     * as a request failure and put into the message text.
     */
    private void handleDetailsError(int errorCode) {
        if(isAttached()) {
            switch (errorCode) {
                case 1:
                    getView().showNoDetails();
                    break;

                default:
                    getView().showDetailsError(context.getString(R.string.get_notifications_error,
                            errorCode));
                    break;
            }
        }
    }

    private void showRecordingStatus(boolean show) {
        if(isAttached()) {
            getView().showRecordingStatus(show);
        }
    }

    private void showRecordingDownload(Recording recording, File file) {
        if(isAttached()) {
            getView().showRecordingDownload(recording, file);
        }
    }

    private void showRecordingPlayback(Recording recording, File file) {
        if(isAttached()) {
            getView().showRecordingPlayback(recording, file);
        }
    }

    private void showRecordingError(String error) {
        if(isAttached()) {
            getView().showRecordingError(error);
        }
    }

    /**
     * Makes the next loadNotifications fetch the first page and replace the shown list instead of
     * appending.
     */
    public void resetOffset() {
        this.offset = 0;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
