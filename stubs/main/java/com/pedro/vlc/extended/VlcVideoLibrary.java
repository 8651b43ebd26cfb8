/*
 * Stand-in for the extended player of the pedro VLC library (com.pedro.vlc.extended), which no
 * registry here serves and whose native libVLC cannot run on the JVM: plays a stream URL on a
 * TextureView by showing the frames com.pedro.vlc.StreamFrames fetches (MJPEG over HTTP, a still
 * image, or a generated frame). Reports opening, buffering (0 until the first frame, then 100),
 * frames, the end of the stream, stops and errors to its listener. Error codes: URL_EXPIRED when
 * the source refuses the URL as no longer valid (HTTP 403 or 410), POLLING_ERROR when the camera
 * does not answer in time (HTTP 408 or 504), VLC_LIBRARY_ERROR when the source cannot be reached,
 * otherwise the HTTP status of the refused request. Audio is not played; the mute state is only
 * kept.
 */
package com.pedro.vlc.extended;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.pedro.vlc.FrameView;
import com.pedro.vlc.StreamFrames;

public class VlcVideoLibrary {

    public static final int VLC_LIBRARY_ERROR = StreamFrames.CONNECT_ERROR;
    /** The codes the live player screen tells apart (its URL-expired and polling error panels). */
    public static final int URL_EXPIRED = 262;
    public static final int POLLING_ERROR = 265;

    private final VlcListener listener;
    private final FrameView frameView;
    private StreamFrames frames;
    private Bitmap lastFrame;
    private boolean muted;
    private int width;
    private int height;

    public VlcVideoLibrary(Context context, TextureView textureView, VlcListener listener) {
        this.listener = listener;
        this.frameView = new FrameView(textureView);
    }

    public void play(String url) {
        stopFrames();
        listener.onOpen();
        listener.onBuffering(0f);
        final StreamFrames current = new StreamFrames();
        frames = current;
        current.start(url, new StreamFrames.Sink() {
            private boolean first = true;

            @Override
            public void onFrame(Bitmap frame) {
                lastFrame = frame;
                frameView.show(frame, width, height);
                if (first) {
                    first = false;
                    listener.onBuffering(100f);
                    listener.onFinishedBuffering();
                }
                listener.onPositionChanged();
            }

            @Override
            public void onEnd() {
                current.stop();
                listener.onComplete();
            }

            @Override
            public void onError(int code) {
                current.stop();
                listener.onError(errorCode(code));
            }
        });
    }

    public void stop() {
        stopFrames();
        listener.onStopped();
    }

    public void pause() {
        stopFrames();
    }

    public Bitmap getSnapshot() {
        return lastFrame == null ? null : lastFrame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public boolean hasImage() {
        return lastFrame != null;
    }

    public void muteAudio(boolean mute) {
        this.muted = mute;
    }

    public void resizeVideo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static int errorCode(int code) {
        switch (code) {
            case 403:
            case 410:
                return URL_EXPIRED;
            case 408:
            case 504:
                return POLLING_ERROR;
            default:
                return code;
        }
    }

    private void stopFrames() {
        if (frames != null) {
            frames.stop();
            frames = null;
        }
    }
}
