/*
 * Drives the recordings screen for one camera: loading the list, deleting in two stages, and
 * fetching a recording file to play or download. Every result reaches the RecordingsView only
 * while it is attached, and each ending of a list load or a delete calls stopLoading. Network work
 * goes through the shared REST client with listener callbacks, and a loaded list is also stored
 * back on the client with setRecordings. Deletion first sends deleteRecordings; if that succeeds
 * and the by-date body has time intervals, deleteRecordingsByDate runs next, and the view is told
 * the deletion finished only after the whole chain.
 */
package com.lordemex.camera.recordings;

import android.content.Context;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.LordemexBaseResponse;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Recording;
import com.lordemex.api.RecordingsByDateDeleteBody;
import com.lordemex.api.RecordingsDeleteBody;
import com.lordemex.api.VideosInformation;
import com.lordemex.camera.VideoRecordingHelper;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class RecordingsPresenter extends MvpBasePresenter<RecordingsView> {

    private LordemexRestClient restClient;
    private Context context;

    public RecordingsPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Any of the three listener callbacks ends the loading state, since showVideos and
     * showLoadError both call stopLoading.
     */
    public void loadRecordings(String cameraId) {
        if (isAttached()) {
            getView().startLoading();
        }
        restClient.getCameraRecordingsSecure(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                VideosInformation videos = LordemexFetcher.fetchCameraRecordings(response);
                // A response that cannot be parsed and an empty video list both become code 1, the
                // empty state, rather than an error.
                if (videos != null && !CollectionUtils.isEmpty(videos.getVideos())) {
                    restClient.setRecordings(videos);
                    showVideos(videos.getVideos());
                } else {
                    // 1 means no recordings are available
                    showLoadError(1);
                }
            }

            @Override
            public void onError(int errCode) {
                showLoadError(errCode);
            }

            @Override
            public void onError(int errCode, String message) {
                // The server message is dropped; only the code chooses the view state.
                showLoadError(errCode);
            }
        });
    }

    /**
     * byDateDeleteBody is not sent here. It is kept for the second stage, which starts only after
     * the server reports success for the first.
     */
    public void deleteRecordings(String cameraId, RecordingsDeleteBody deleteBody, final RecordingsByDateDeleteBody byDateDeleteBody) {
        if (isAttached()) {
            getView().startLoading();
        }
        restClient.deleteRecordings(context, cameraId, deleteBody, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                LordemexBaseResponse body = LordemexFetcher.getLordemexResponse(response);
                if (body != null) {
                    if (body.isSuccess()) {
                        continueDeletingByDate(cameraId, byDateDeleteBody);
                    } else {
                        // An unsuccessful body and a missing body both use code 2. showDeleteError
                        // ignores the code, so every delete failure looks the same to the view.
                        showDeleteError(2);
                    }
                } else {
                    timber.log.Timber.d("onFailed: response body is null");
                    showDeleteError(2);
                }
            }

            @Override
            public void onError(int errCode) {
                showDeleteError(errCode);
            }

            @Override
            public void onError(int errCode, String message) {
                showDeleteError(errCode);
            }
        });
    }

    public void deleteRecordingsByDate(String cameraId, RecordingsByDateDeleteBody byDateDeleteBody) {
        if (isAttached()) {
            getView().startLoading();
        }
        // This runs either directly or as the second stage of deleteRecordings. Each run calls
        // startLoading again, but stopLoading comes only once, on success or failure.
        restClient.deleteRecordingsByDate(context, cameraId, byDateDeleteBody, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                LordemexBaseResponse body = LordemexFetcher.getLordemexResponse(response);
                if (body != null) {
                    if (body.isSuccess()) {
                        onDeleteByDateFinished();
                    } else {
                        showDeleteError(2);
                    }
                } else {
                    timber.log.Timber.d("onFailed: response body is null");
                    showDeleteError(2);
                }
            }

            @Override
            public void onError(int errCode) {
                showDeleteError(errCode);
            }

            @Override
            public void onError(int errCode, String message) {
                showDeleteError(errCode);
            }
        });
    }

    private void continueDeletingByDate(String cameraId, RecordingsByDateDeleteBody byDateDeleteBody) {
        // A null or empty interval list skips the second request and finishes right away. If the
        // view is detached at that point, nothing is reported.
        if (byDateDeleteBody.getTimeIntervals() != null && byDateDeleteBody.getTimeIntervals().size() > 0) {
            deleteRecordingsByDate(cameraId, byDateDeleteBody);
        } else if (isAttached()) {
            getView().stopLoading();
            getView().onRecordingsDeleted();
        }
    }

    private void onDeleteByDateFinished() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onRecordingsDeleted();
        }
    }

    public void playRecording(Recording recording, boolean autoPlay) {
        // Both entry points share fetchRecordingFile and differ only in the downloadOnly flag:
        // false here, true in downloadRecording.
        fetchRecordingFile(recording, false, autoPlay);
    }

    public void downloadRecording(Recording recording, boolean autoPlay) {
        fetchRecordingFile(recording, true, autoPlay);
    }

    private void fetchRecordingFile(final Recording recording, final boolean downloadOnly, final boolean autoPlay) {
        // A new helper is made for each request, so the callbacks below always belong to this one
        // recording.
        VideoRecordingHelper videoRecordingHelper = new VideoRecordingHelper(context);
        videoRecordingHelper.setListener(new VideoRecordingHelper.DownloadCallbacks() {
            @Override
            public void showLoading(boolean isLoading) {
                showDownloadProgress(isLoading);
            }

            @Override
            public void onVideoDownloaded(File downloadedFile) {
                // The autoPlay value captured from the caller is passed on as
                // openRecordingPlayer's third argument.
                showRecordingPlayer(recording, downloadedFile, autoPlay);
            }

            @Override
            public void onVideoReady(File downloadedFile) {
                // A ready file is handed to showDownloadedRecording instead of the player.
                showDownloadedRecording(recording, downloadedFile);
            }

            @Override
            public void showError(String errMsg) {
                showMessage(errMsg);
            }
        });
        videoRecordingHelper.downloadAndPlay(context, recording.getDate(), recording.getAuthKey(), recording.getCameraId(), downloadOnly, autoPlay);
    }

    private void showVideos(List<BasicVideoInformation> videos) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showVideos(videos);
        }
    }

    private void showLoadError(int errCode) {
        if (isAttached()) {
            getView().stopLoading();
            // Code 1 shows the empty state and 0 the connection error. Any other code, for example
            // 500, shows the generic error text.
            switch (errCode) {
                case 1:
                    getView().showNoRecordings();
                    break;
                case 0:
                    getView().showConnectionError();
                    break;
                default:
                    getView().showErrorMessage(context.getString(R.string.recordings_error_message));
                    break;
            }
        }
    }

    private void showDeleteError(int errCode) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showDeleteError();
        }
    }

    private void showDownloadProgress(boolean isLoading) {
        if (isAttached()) {
            getView().showDownloadProgress(isLoading);
        }
    }

    private void showRecordingPlayer(Recording recording, File downloadedFile, boolean downloadOnly) {
        if (isAttached()) {
            getView().openRecordingPlayer(recording, downloadedFile, downloadOnly);
        }
    }

    private void showDownloadedRecording(Recording recording, File downloadedFile) {
        if (isAttached()) {
            getView().showDownloadedRecording(recording, downloadedFile);
        }
    }

    private void showMessage(String errMsg) {
        if (isAttached()) {
            getView().showInfoMessage(errMsg);
        }
    }
}
