/*
 * Wraps a video library bound to a TextureView, turns its callbacks into RtspPlayerView calls and
 * keeps its own playing and muted flags. play stores the URL so that resume can restart from it,
 * and pause and resume act only in the matching playing state. Snapshot and mute requests report
 * back to the view before returning.
 */
package com.lordemex.videoplayer.live_stream_player.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import com.pedro.vlc.extended.VlcListener;
import com.pedro.vlc.extended.VlcVideoLibrary;

public class RtspStreamController {

    private VlcVideoLibrary vlcLibrary;
    private RtspPlayerView listener;
    private String streamUrl;
    private boolean muted = false;
    /**
     * Follows this class's own calls, not the library's state: play and resume set it, stop and
     * pause clear it, and library errors leave it unchanged.
     */
    private boolean playing = false;

    public RtspStreamController(Context context, TextureView textureView, RtspPlayerView listener) {
        this.listener = listener;
        vlcLibrary = new VlcVideoLibrary(context, textureView, new VlcListener() {
            @Override
            public void onOpen() {
                RtspStreamController.this.listener.showConnecting();
            }

            @Override
            public void onComplete() {
                RtspStreamController.this.listener.dimVideo();
            }

            @Override
            public void onError(Integer errorCode) {
                // Codes are checked in order: 262 goes to the expired-URL handler, 265 to the
                // polling error, the library's own error constant to the unexpected error, and
                // anything else is passed on as it is.
                if (errorCode.equals(262)) {
                    RtspStreamController.this.listener.showUrlExpiredError();
                } else if (errorCode.equals(265)) {
                    RtspStreamController.this.listener.showPollingError();
                } else if (errorCode.equals(VlcVideoLibrary.VLC_LIBRARY_ERROR)) {
                    RtspStreamController.this.listener.showUnexpectedError();
                } else {
                    RtspStreamController.this.listener.showGenericError(errorCode);
                }
            }

            @Override
            public void onStopped() {
                RtspStreamController.this.listener.onStreamStopped();
            }

            @Override
            public void onBuffering(float bufferPercent) {
                // The float is truncated, so 99.9 reaches the view as 99.
                RtspStreamController.this.listener.showBufferingProgress((int) bufferPercent);
            }

            // Hiding the loading indicator and signalling the start happen together, so the view
            // treats the end of every rebuffer as a playback start.
            @Override
            public void onFinishedBuffering() {
                RtspStreamController.this.listener.hideLoading();
                RtspStreamController.this.listener.onPlaybackStarted();
            }

            @Override
            public void onPositionChanged() {

            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(String url) {
        if (null != vlcLibrary) {
            streamUrl = url;
            vlcLibrary.play(url);
            playing = true;
        }
    }

    public void stop() {
        timber.log.Timber.d("vlcVideoLibrary stopping stream...");
        if (null != vlcLibrary) {
            timber.log.Timber.d("vlcVideoLibrary stopStreaming");
            vlcLibrary.stop();
            playing = false;
        }
    }

    public void pause() {
        timber.log.Timber.d("vlcVideoLibrary pausing stream...");
        if (null != vlcLibrary && playing) {
            timber.log.Timber.d("vlcVideoLibrary pauseStreaming");
            vlcLibrary.pause();
            playing = false;
        }
    }

    /**
     * Resumes by stopping and replaying the saved URL rather than unpausing; it needs a URL from
     * an earlier play.
     */
    public void resume() {
        timber.log.Timber.d("vlcVideoLibrary resuming stream...");
        if (null != vlcLibrary && !playing && !TextUtils.isEmpty(streamUrl)) {
            timber.log.Timber.d("vlcVideoLibrary resumeStreaming");
            vlcLibrary.stop();
            vlcLibrary.play(streamUrl);
            playing = true;
        }
    }

    /**
     * The bitmap may be null, and the view ignores null.
     */
    public void captureSnapshot() {
        Bitmap screenshot = vlcLibrary.getSnapshot();
        listener.onSnapshotReady(screenshot);
    }

    /**
     * The flag flips first, so the first call mutes; the view then gets the new state for its
     * button.
     */
    public void toggleMute() {
        muted = !muted;
        vlcLibrary.muteAudio(muted);
        listener.setMuteState(muted);
    }

    public void resizeVideo(int screenWidth, int screenHeight) {
        vlcLibrary.resizeVideo(screenWidth, screenHeight);
    }

    /**
     * Returns null when the library has no image, which saveCurrentFrame treats as nothing to
     * save.
     */
    public Bitmap getCurrentFrame() {
        if (!vlcLibrary.hasImage()) return null;
        return vlcLibrary.getSnapshot();
    }
}
