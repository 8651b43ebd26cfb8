/*
 * Fetches a camera's recording list and downloads a chosen recording for the MediaPlayerView that
 * the player activity implements. loadRecordings calls the REST client and either caches and
 * delivers the videos or maps the failure to a no-connection or generic error. selectRecording
 * hands the recording to VideoRecordingHelper, whose callbacks route to the loading, ready-file
 * and error views. Every delivery checks isAttached first, so results that arrive after the view
 * is detached are dropped.
 */
package com.lordemex.videoplayer.media_player;

import android.content.Context;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Recording;
import com.lordemex.api.VideosInformation;
import com.lordemex.camera.VideoRecordingHelper;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class MediaPlayerPresenter extends MvpBasePresenter<MediaPlayerView> {

    private Context context;
    private LordemexRestClient restClient;

    public MediaPlayerPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void loadRecordings(String cameraId) {
        // The request is sent even when no view is attached; only the loading indicator is
        // skipped.
        if (isAttached()) {
            getView().startLoading();
        }

        restClient.getCameraRecordingsSecure(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                VideosInformation videos = LordemexFetcher.fetchCameraRecordings(responseBody);
                // A null parse result or an empty list is treated as error 500, which handleError
                // shows as the generic error rather than the no-connection one.
                if (videos == null || CollectionUtils.isEmpty(videos.getVideos())) {
                    MediaPlayerPresenter.this.handleError(500);
                } else {
                    // The parsed list is stored on the client before it is delivered to the view.
                    restClient.setRecordings(videos);
                    MediaPlayerPresenter.this.deliverRecordings(videos.getVideos());
                }
            }

            @Override
            public void onError(int error) {
                MediaPlayerPresenter.this.handleError(error);
            }

            @Override
            public void onError(int err, String sessionExpired) {
                // The session-expired variant is handled like any other error code; its message is
                // not used.
                MediaPlayerPresenter.this.handleError(err);
            }
        });
    }

    public void selectRecording(Recording recording) {
        downloadRecording(recording);
    }

    private void downloadRecording(final Recording recording) {
        // Each selection gets its own helper and callbacks bound to that recording, so the ready
        // file is delivered with the recording that was picked.
        VideoRecordingHelper helper = new VideoRecordingHelper(context);
        helper.setListener(new VideoRecordingHelper.DownloadCallbacks() {
            @Override
            public void showLoading(boolean isDemo) {
                MediaPlayerPresenter.this.showLoading();
            }

            @Override
            public void onVideoReady(File file) {
                MediaPlayerPresenter.this.deliverDownload(recording, file);
            }

            @Override
            public void showError(String message) {
                MediaPlayerPresenter.this.deliverDownloadError(message);
            }
        });
        helper.downloadAndPlay(context, recording.getDate(), recording.getAuthKey(), recording.getCameraId(), false, false);
    }

    private void handleError(int err) {
        if (!isAttached()) {
            return;
        }

        // 0 means no network connection
        if (err == 0) {
            getView().showNoInternet();
        } else {
            getView().showError(context.getString(R.string.recordings_error_message));
        }
    }

    private void showLoading() {
        if (isAttached()) {
            getView().showLoading();
        }
    }

    private void deliverRecordings(List<BasicVideoInformation> mRecordings) {
        if (!isAttached()) {
            return;
        }
        // The list progress is hidden before the recordings are handed to the view.
        getView().stopLoading();
        getView().showRecordings(mRecordings);
    }

    private void deliverDownload(Recording recording, File file) {
        if (isAttached()) {
            getView().onRecordingDownloaded(recording, file);
        }
    }

    private void deliverDownloadError(String message) {
        if (isAttached()) {
            getView().showDownloadError(message);
        }
    }
}
