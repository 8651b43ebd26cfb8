/*
 * Errors arrive through four calls: polling, expired URL, unexpected, and a generic one whose
 * boxed Integer code may be null. Mute changes and snapshots are reported through setMuteState and
 * onSnapshotReady.
 */
package com.lordemex.videoplayer.live_stream_player.rtsp;

import android.graphics.Bitmap;

/**
 * Screen side of RtspStreamController: the player events (connecting, buffering, playback,
 * stream errors by kind) and the results of mute toggles and snapshots.
 */
public interface RtspPlayerView {

    void showConnecting();

    void dimVideo();

    void hideLoading();

    void showBufferingProgress(int bufferPercent);

    void onStreamStopped();

    void onPlaybackStarted();

    void showPollingError();

    void showUrlExpiredError();

    void showUnexpectedError();

    void showGenericError(Integer error);

    void setMuteState(boolean muted);

    void onSnapshotReady(Bitmap screenshot);
}
