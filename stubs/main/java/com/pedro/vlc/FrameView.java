/*
 * Part of the stand-in for the pedro VLC player library (com.pedro.vlc): shows a frame on the
 * TextureView the player was given. With a live surface the frame is drawn into it; without one
 * (software rendering, as on the JVM) it is shown by an image view laid over the TextureView in its parent.
 */
package com.pedro.vlc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FrameView {

    private final TextureView textureView;
    private ImageView shown;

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
        if (shown == null) {
            ViewGroup parent = (ViewGroup) textureView.getParent();
            shown = new ImageView(textureView.getContext());
            shown.setScaleType(ImageView.ScaleType.FIT_XY);
            parent.addView(shown, parent.indexOfChild(textureView) + 1, textureView.getLayoutParams());
        }
        shown.setImageBitmap(frame);
    }

    public void clear() {
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
