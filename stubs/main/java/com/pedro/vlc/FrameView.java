/*
 * Part of the stand-in for the pedro VLC player library (com.pedro.vlc): shows a frame on the
 * TextureView the player was given. With a live surface the frame is drawn into it; without one
 * (software rendering, as on the JVM) it is drawn over the view's area through its parent's overlay.
 */
package com.pedro.vlc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.ViewGroup;

public class FrameView {

    private final TextureView textureView;
    private BitmapDrawable shown;
    private ViewGroup overlayParent;

    public FrameView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void show(Bitmap frame, int width, int height) {
        if (textureView == null || frame == null) {
            return;
        }
        if (textureView.isAvailable()) {
            Canvas canvas = textureView.lockCanvas();
            if (canvas != null) {
                int w = width > 0 ? width : canvas.getWidth();
                int h = height > 0 ? height : canvas.getHeight();
                canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), null);
                textureView.unlockCanvasAndPost(canvas);
                return;
            }
        }
        if (!(textureView.getParent() instanceof ViewGroup)) {
            return;
        }
        clear();
        overlayParent = (ViewGroup) textureView.getParent();
        shown = new BitmapDrawable(textureView.getResources(), frame);
        int w = width > 0 ? Math.min(width, textureView.getWidth()) : textureView.getWidth();
        int h = height > 0 ? Math.min(height, textureView.getHeight()) : textureView.getHeight();
        shown.setBounds(textureView.getLeft(), textureView.getTop(),
                textureView.getLeft() + w, textureView.getTop() + h);
        overlayParent.getOverlay().add(shown);
        overlayParent.invalidate();
    }

    public void clear() {
        if (overlayParent != null && shown != null) {
            overlayParent.getOverlay().remove(shown);
            overlayParent.invalidate();
        }
        shown = null;
        overlayParent = null;
    }
}
