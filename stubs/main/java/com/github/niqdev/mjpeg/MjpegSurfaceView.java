/*
 * Stand-in for the mjpeg-view library (com.github.niqdev.mjpeg), which no registry here serves:
 * a SurfaceView that reads the frames of its MjpegInputStream on a background thread and draws
 * the latest one in its display mode. The frame is drawn in onDraw, so it also shows where views
 * are rendered in software (as on the JVM). getScreenshot() gives the latest frame, as the
 * player screen of the app expects from the variant of the library it was written for.
 */
package com.github.niqdev.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

public class MjpegSurfaceView extends SurfaceView {

    private DisplayMode displayMode = DisplayMode.STANDARD;
    private MjpegInputStream source;
    private Thread playback;
    private volatile boolean streaming;
    private Bitmap frame;
    private boolean cleared;

    public MjpegSurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MjpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public void setSource(MjpegInputStream stream) {
        stopPlayback();
        source = stream;
        cleared = false;
        streaming = true;
        final MjpegInputStream reading = stream;
        playback = new Thread(() -> {
            try {
                Bitmap next;
                while (streaming && (next = reading.readFrame()) != null) {
                    final Bitmap shown = next;
                    post(() -> {
                        if (source == reading) {
                            frame = shown;
                            invalidate();
                        }
                    });
                }
            } catch (IOException e) {
                // the stream was closed or broke off: the last frame stays
            }
            streaming = false;
        }, "mjpeg-stand-in-playback");
        playback.setDaemon(true);
        playback.start();
    }

    public void stopPlayback() {
        streaming = false;
        if (source != null) {
            try {
                source.close();
            } catch (IOException e) {
                // nothing to do
            }
            source = null;
        }
        if (playback != null) {
            playback.interrupt();
            playback = null;
        }
    }

    /** Blanks the view; the latest frame is kept for getScreenshot(). */
    public void clearStream() {
        cleared = true;
        invalidate();
    }

    public Bitmap getScreenshot() {
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || cleared) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int fw = frame.getWidth();
        int fh = frame.getHeight();
        Rect dst;
        switch (displayMode) {
            case FULLSCREEN:
                dst = new Rect(0, 0, w, h);
                break;
            case BEST_FIT:
                float scale = Math.min((float) w / fw, (float) h / fh);
                int sw = Math.round(fw * scale);
                int sh = Math.round(fh * scale);
                dst = new Rect((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
                break;
            default:
                dst = new Rect((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
                break;
        }
        canvas.drawBitmap(frame, null, dst, null);
    }
}
