/*
 * Stand-in for the pedro VLC player library (com.pedro.vlc), which no registry here serves and
 * whose native libVLC cannot run on the JVM: plays a stream URL on a TextureView by showing the
 * frames StreamFrames fetches (MJPEG over HTTP, a still image, or a generated frame), and reports
 * rendered frames, the end of the stream, stops and errors to its listener.
 */
package com.pedro.vlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

public class VlcVideoLibrary {

    private final VlcListener listener;
    private final FrameView frameView;
    private StreamFrames frames;
    private boolean playing;
    private int width;
    private int height;

    public VlcVideoLibrary(Context context, VlcListener listener, TextureView textureView) {
        this.listener = listener;
        this.frameView = new FrameView(textureView);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(String url) {
        stopFrames();
        playing = true;
        final StreamFrames current = new StreamFrames();
        frames = current;
        current.start(url, new StreamFrames.Sink() {
            @Override
            public void onFrame(Bitmap frame) {
                frameView.show(frame, width, height);
                listener.onPositionChanged();
            }

            @Override
            public void onEnd() {
                playing = false;
                current.stop();
                listener.onComplete();
            }

            @Override
            public void onError(int code) {
                playing = false;
                current.stop();
                listener.onError(code);
            }
        });
    }

    public void stop() {
        stopFrames();
        playing = false;
        listener.onStopped();
    }

    public void resizeVideo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() {
        stopFrames();
        playing = false;
        frameView.clear();
    }

    private void stopFrames() {
        if (frames != null) {
            frames.stop();
            frames = null;
        }
    }
}
