/*
 * Callbacks that MediaPlayerPresenter uses to push recording lists, downloaded files, loading
 * state and errors to the player screen, which implements them alongside MvpView.
 */
package com.lordemex.videoplayer.media_player;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.residents.MvpView;

import java.io.File;
import java.util.List;

interface MediaPlayerView extends MvpView {

    void showRecordings(List<BasicVideoInformation> mRecordings);

    void showError(String message);

    void showDownloadError(String message);

    void showNoInternet();

    void onRecordingDownloaded(Recording recording, File file);

    void showLoading();
}
