/*
 * Sends the three camera notification settings to the server and reports progress and the outcome
 * to the attached view. Each update method shows its row's progress, sends the flag as 1 or 0, and
 * routes both callbacks to a pair of private handlers. Those handlers hide that row's progress and
 * either confirm the new value or hand back the opposite value as the state to restore. The
 * handler names follow a different row than the one they serve: the motion request uses
 * onRecordings…, live stream uses onMotionDetection…, and recordings uses onLiveStream…. Every
 * view call checks isAttached, so a result that arrives after the view is detached is dropped.
 */
package com.lordemex.settings.camera.notifications;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;

public class CameraNotificationsPresenter extends MvpBasePresenter<CameraNotificationsView> {

    private LordemexRestClient restClient;
    private Context context;

    public CameraNotificationsPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void updateMotionDetection(String cameraId, boolean motion) {
        if (isAttached()) {
            getView().showMotionProgress();
        }
        // true is sent as 1 and false as 0. Both onError overloads go to the same handler, so the
        // status code does not change what the view shows.
        restClient.setMotionDetectionNotification(context, cameraId, motion ? 1 : 0, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onRecordingsSuccess(cameraId, motion);
            }

            @Override
            public void onError(int statusCode) {
                onRecordingsError(motion);
            }

            @Override
            public void onError(int statusCode, String errorResponse) {
                onRecordingsError(motion);
            }
        });
    }

    public void updateLiveStream(String cameraId, boolean liveStream) {
        if (isAttached()) {
            getView().showLiveStreamProgress();
        }
        // The live stream request's results go to the onMotionDetection handlers, which act on the
        // live stream row.
        restClient.setLiveStreamNotification(context, cameraId, liveStream ? 1 : 0, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onMotionDetectionSuccess(cameraId, liveStream);
            }

            @Override
            public void onError(int statusCode) {
                onMotionDetectionError(liveStream);
            }

            @Override
            public void onError(int statusCode, String errorResponse) {
                onMotionDetectionError(liveStream);
            }
        });
    }

    public void updateRecordings(String cameraId, boolean recordings) {
        if (isAttached()) {
            getView().showRecordingsProgress();
        }
        // The recordings request's results go to the onLiveStream handlers, which act on the
        // recordings row.
        restClient.setRecordingsNotifications(context, cameraId, recordings ? 1 : 0, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onLiveStreamSuccess(cameraId, recordings);
            }

            @Override
            public void onError(int statusCode) {
                onLiveStreamError(recordings);
            }

            @Override
            public void onError(int statusCode, String errorResponse) {
                onLiveStreamError(recordings);
            }
        });
    }

    private void onMotionDetectionSuccess(String cameraId, boolean liveStream) {
        if (isAttached()) {
            getView().hideLiveStreamProgress();
            getView().onLiveStreamSet(liveStream);
        }
    }

    private void onMotionDetectionError(boolean liveStream) {
        if (isAttached()) {
            getView().hideLiveStreamProgress();
            // Passes the negated request value as the state to restore. A failed request to turn
            // the setting off (false) restores true.
            getView().showLiveStreamError(!liveStream);
        }
    }

    private void onLiveStreamSuccess(String cameraId, boolean recordings) {
        if (isAttached()) {
            getView().hideRecordingsProgress();
            getView().onRecordingsSet(recordings);
        }
    }

    private void onLiveStreamError(boolean recordings) {
        if (isAttached()) {
            getView().hideRecordingsProgress();
            getView().showRecordingsError(!recordings);
        }
    }

    /**
     * Handles a successful motion request by hiding the motion progress and confirming the motion
     * value.
     */
    private void onRecordingsSuccess(String cameraId, boolean motion) {
        if (isAttached()) {
            getView().hideMotionProgress();
            getView().onMotionDetectionSet(motion);
        }
    }

    /**
     * Handles a failed motion request. If the request was to turn motion on (motion true), the
     * view is told to restore false.
     */
    private void onRecordingsError(boolean motion) {
        if (isAttached()) {
            getView().hideMotionProgress();
            getView().showMotionDetectionError(!motion);
        }
    }
}
