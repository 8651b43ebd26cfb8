/*
 * Display contract that RecordingsPresenter drives: list, empty, connection and generic error
 * states, delete results, download progress, and two ways to hand over a fetched recording file.
 */
package com.lordemex.camera.recordings;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.residents.MvpView;

import java.io.File;
import java.util.List;

interface RecordingsView extends MvpView {
    void showVideos(List<BasicVideoInformation> videos);

    void showNoRecordings();

    void showConnectionError();

    void showErrorMessage(String errMsg);

    void showDeleteError();

    void showInfoMessage(String errMsg);

    void showDownloadProgress(boolean isLoading);

    void showDownloadedRecording(Recording recording, File downloadedFile);

    void openRecordingPlayer(Recording recording, File downloadedFile, boolean downloadOnly);

    /**
     * Called only after every deletion stage has succeeded.
     */
    void onRecordingsDeleted();
}
