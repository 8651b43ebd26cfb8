/*
 * Callbacks the live stream presenter drives on its screen: the recordings list and its empty or
 * error states, playback of a downloaded recording, progress of a server-side recording start, and
 * the live stream URL or error code.
 */
package com.lordemex.videoplayer.live_stream_player;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.residents.MvpView;

import java.io.File;
import java.util.List;

public interface LiveStreamView extends MvpView {

    void showRecordings(List<BasicVideoInformation> params);

    void showMessage(String msg);

    void showEmptyRecordings();

    void showNoInternet();

    void setRecordingActive(boolean isLoading);

    void openMediaPlayer(Recording cluster, File file);

    void showError(String message);

    void showRecordingProgress();

    void hideRecordingProgress();

    void showRecordingStarted();

    void setStreamUrl(String url);

    void showErrorCode(int code);
}
