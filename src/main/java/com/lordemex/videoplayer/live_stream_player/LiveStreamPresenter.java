/*
 * Presenter for the camera player screen that turns three REST calls into view updates: fetching a
 * camera's recordings list, asking the server to start a recording, and fetching the live stream
 * address. Each public method sends an asynchronous request through the shared LordemexRestClient
 * and routes its success or error callback into a private deliver method. Every deliver method
 * checks isAttached first, because a response can arrive after the view has detached; results for
 * a detached view are dropped. Selecting a recording hands it to a VideoRecordingHelper, whose
 * download callbacks are routed to the view the same way.
 */
package com.lordemex.videoplayer.live_stream_player;

import android.content.Context;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Recording;
import com.lordemex.api.VideosInformation;
import com.lordemex.camera.VideoRecordingHelper;
import com.lordemex.dto.camera.BasicStreamInformation;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class LiveStreamPresenter extends MvpBasePresenter<LiveStreamView> {

    private Context context;
    private LordemexRestClient restClient;

    public LiveStreamPresenter(Context context) {
        // The REST client is obtained once here and reused for every request this presenter makes.
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Shows the loading state only when a view is attached, then sends the request anyway; if no
     * view is attached when the reply arrives, the deliver methods discard it.
     */
    public void loadRecordings(String cameraId) {
        if (isAttached()) {
            getView().startLoading();
        }

        restClient.getCameraRecordingsSecure(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                VideosInformation videosInformation = LordemexFetcher.fetchCameraRecordings(result);
                // A response that fails to parse or holds no videos is reported as code 1, which
                // deliverRecordingsError maps to the empty-recordings message rather than a
                // generic error.
                if (videosInformation == null || CollectionUtils.isEmpty(videosInformation.getVideos())) {
                    deliverRecordingsError(1);
                } else {
                    // The parsed list is stored on the shared REST client before the view receives
                    // it.
                    restClient.setRecordings(videosInformation);
                    deliverRecordings(videosInformation.getVideos());
                }
            }

            @Override
            public void onError(int code) {
                deliverRecordingsError(code);
            }

            // The reason text is ignored; only the code decides which message is shown.
            @Override
            public void onError(int code, String reason) {
                deliverRecordingsError(code);
            }
        });
    }

    private void deliverRecordings(List<BasicVideoInformation> params) {
        if (isAttached()){
            getView().stopLoading();
            getView().showRecordings(params);
        }
    }

    /**
     * Maps codes to view states: 0 shows the no-internet message, 1 the empty-recordings message,
     * and anything else the generic recordings error string. stopLoading runs first, so the
     * loading state is cleared in every case.
     */
    private void deliverRecordingsError(int code) {
        if (isAttached()) {
            getView().stopLoading();
            switch (code) {
                case 0:
                    getView().showNoInternet();
                    break;
                case 1:
                    getView().showEmptyRecordings();
                    break;
                default:
                    getView().showMessage(context.getString(R.string.recordings_error_message));
                    break;
            }
        }
    }

    public void onRecordingSelected(Recording recording) {
        downloadRecording(recording);
    }

    /**
     * Creates a fresh helper for each selection and bridges its three callbacks onto the view:
     * loading changes, the downloaded file, and error text.
     */
    private void downloadRecording(Recording cluster) {
        VideoRecordingHelper helper = new VideoRecordingHelper(context);
        helper.setListener(new VideoRecordingHelper.DownloadCallbacks() {
            @Override
            public void showLoading(boolean isLoading) {
                setToolbarVisible(isLoading);
            }

            @Override
            public void onVideoReady(File file) {
                deliverDownload(cluster, file);
            }

            @Override
            public void showError(String message) {
                deliverDownloadError(message);
            }
        });
        // The selected recording's date, auth key and camera id identify what to fetch; both
        // boolean flags are passed as false.
        helper.downloadAndPlay(context, cluster.getDate(), cluster.getAuthKey(), cluster.getCameraId(), false, false);
    }

    private void setToolbarVisible(boolean isLoading) {
        if (isAttached()) {
            getView().setRecordingActive(isLoading);
        }
    }

    private void deliverDownload(Recording cluster, File file) {
        if (isAttached()) {
            getView().openMediaPlayer(cluster, file);
        }
    }

    private void deliverDownloadError(String message) {
        if (isAttached()) {
            getView().showError(message);
        }
    }

    /**
     * Shows recording progress, then asks the server to start recording; both success and error
     * hide that progress again when a view is attached.
     */
    public void startRecording(String cameraId) {
        if (isAttached()) {
            getView().showRecordingProgress();
        }
        restClient.startRecording(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                onRecordingStarted();
            }

            @Override
            public void onError(int code) {
                onRecordingStartError(code);
            }

            @Override
            public void onError(int code, String reason) {
                onRecordingStartError(code);
            }
        });
    }

    private void onRecordingStarted() {
        if (isAttached()) {
            getView().hideRecordingProgress();
            getView().showRecordingStarted();
        }
    }

    private void onRecordingStartError(int code) {
        if (isAttached()) {
            getView().hideRecordingProgress();

            // Code 0 is treated as no connectivity, as in the recordings and stream paths; any
            // other code gets one fixed not-started message.
            if (code == 0) {
                getView().showNoInternet();
            } else {
                getView().showMessage(context.getString(R.string.recording_not_started));
            }
        }
    }

    /**
     * Unlike the other requests, this one shows no loading state through the view; the activity
     * manages its own progress bar around the call.
     */
    public void loadLiveStream(String cameraId) {
        restClient.getCameraLiveStreamSecure(context, cameraId, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String result) {
                BasicStreamInformation stream = LordemexFetcher.getStream(result);
                // When the response cannot be parsed into a stream, nothing is delivered and the
                // view gets no callback at all.
                if (stream != null) {
                    String url = stream.getUrl();
                    deliverStreamUrl(url);
                }
            }

            @Override
            public void onError(int code) {
                deliverStreamError(code);
            }

            @Override
            public void onError(int code, String reason) {
                deliverStreamError(code);
            }
        });
    }

    private void deliverStreamUrl(String url) {
        if (isAttached()) {
            getView().setStreamUrl(url);
        }
    }

    /**
     * Code 0 shows the no-internet message; any other code is passed to the view as a number.
     */
    private void deliverStreamError(int code) {
        if (isAttached()) {
            if (code == 0) {
                getView().showNoInternet();
            } else {
                getView().showErrorCode(code);
            }
        }
    }
    
}
