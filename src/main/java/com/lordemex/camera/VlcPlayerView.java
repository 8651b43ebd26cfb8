/*
 * Wraps a VLC player in a layout that holds a TextureView for video, a progress bar and a
 * placeholder image. The player exists only after the texture's surface becomes available, so play
 * does nothing before then. The first position change after play counts as the first rendered
 * frame. It triggers a one-time 16:9 resize and the onRendered callback, but only when callbacks
 * are set. stop saves the current frame as a snapshot into the placeholder before it stops the
 * player. The resized and rendered flags are reset on each play.
 */
package com.lordemex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lordemex.AppUtils;
import com.lordemex.api.Camera;
import com.lordemex.api.PictureUtils;
import logging.core.AppLogger;
import com.pedro.vlc.VlcListener;
import com.pedro.vlc.VlcVideoLibrary;
import com.phonegap.lordemex.R;

public class VlcPlayerView extends RelativeLayout implements TextureView.SurfaceTextureListener,
        VlcListener {

    private VlcVideoLibrary player;
    private TextureView textureView;
    private ProgressBar progressBar;
    private ImageView placeholderView;
    /**
     * The default snapshot name stays in use until setSnapshootFileName replaces it.
     */
    private String snapshotFileName = PictureUtils.getCameraSnapshotFileName("111");
    /**
     * The resized flag limits the 16:9 resize to once per play call.
     */
    private Boolean resized = false;
    private Boolean rendered = false;
    private Boolean loading = false;
    private final Context context;

    @Nullable
    private PlaybackCallbacks callbacks;

    public VlcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the child views stay null; the null checks on textureView elsewhere
        // cover that case.
        if (inflater == null) return;

        // Inflating without a parent drops the root's layout params, and addView gives the child
        // default ones.
        View view = inflater.inflate(R.layout.vlc_player_view, null);
        addView(view);

        textureView = (TextureView) findViewById(R.id.vlc_view_texture);
        progressBar = (ProgressBar) findViewById(R.id.vlc_view_progress);
        placeholderView = (ImageView) findViewById(R.id.vlc_view_placeholder);

        textureView.setSurfaceTextureListener(this);
        // The posted call runs after layout, when the texture has a width. It has an effect only
        // if a player already exists and is playing.
        textureView.post(new Runnable() {
            @Override
            public void run() {
                updateVideoSize();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (textureView != null) {
            // A new player is created each time the surface becomes available, replacing any
            // earlier instance.
            player = new VlcVideoLibrary(context, this, textureView);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Integer requestCode) {
        // A player error only hides the progress bar; callbacks are not told.
        showProgress(false);
    }

    @Override
    public void onPositionChanged() {
        showProgress(false);
        // frame has been rendered
        if (getCallbacks() != null) {
            setRendered(true);
            updateVideoSize();
            getCallbacks().onRendered();
        }
    }

    /**
     * The height follows the texture width at 16:9; for example, width 1080 gives (int) (1080 /
     * 1.777…) = 607. The texture, the placeholder and the decoder all get the same size, so the
     * still frame lines up with the video.
     */
    public void updateVideoSize() {
        if (textureView != null && player != null &&  !resized && player.isPlaying()) {
            int w = textureView.getWidth();
            int h = (int) (textureView.getWidth() / (16.0f / 9.0f));
            AppUtils.setViewSize(textureView, w, h);
            AppUtils.setViewSize(placeholderView, w, h);
            player.resizeVideo(w, h);
            setResized(true);
            if (getCallbacks() != null) {
                getCallbacks().onVideoResized();
            }
        }
    }

    public void play(String filePlayPath) {
        // A second play while video is running is ignored and only logged; stop first to switch
        // streams.
        if (player != null && !player.isPlaying()) {
            setResized(false);
            setRendered(false);
            player.play(filePlayPath);
        } else {
            AppLogger.debug("mVlcVideoLibrary.isPlaying() or mVlcVideoLibrary is null");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onStopped() {
    }

    /**
     * @param loading shows progress bar
     */
    public void showProgress(Boolean loading) {
        this.loading = loading;
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a saved still in the placeholder. It uses the snapshot file for the camera id plus
     * "_2", so id "42" asks for the file named from "42_2". The return value is the result of
     * PictureUtils.
     */
    public boolean showCameraFrame(Camera camera) {
        return PictureUtils.setCurrentFrameSharp(
                context, placeholderView, PictureUtils.getCameraSnapshotFileName(camera.getId() + "_2")
        );
    }

    /**
     * Runs only after a frame has rendered. The bitmap is saved, passed to the callbacks and put
     * into the placeholder, so the last frame stays visible after playback stops.
     */
    private void takeSnapshot() {
        if (textureView != null && getRendered()) {
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap != null) {
                PictureUtils.saveCurrentFrame(context, bitmap, snapshotFileName);
                PlaybackCallbacks callbacks = getCallbacks();
                if (callbacks != null) {
                    callbacks.onSnapshot(bitmap);
                }
                placeholderView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Frees the player's resources. The player field keeps the released instance, so play after
     * release depends on a new surface creating a fresh player.
     */
    public void release() {
        showProgress(false);
        if (textureView != null) {
            textureView.destroyDrawingCache();
        }
        if (player != null) {
            player.release();
        }
    }

    public void stop() {
        showProgress(false);
        if (player != null && player.isPlaying()) {
            // The snapshot must come before player.stop, while the last frame is still on the
            // texture.
            takeSnapshot();
        }
        if (player != null) {
            player.stop();
        }
    }

    public void setSnapshootFileName(String fileName) {
        this.snapshotFileName = fileName;
    }

    public Boolean getRendered() {
        return rendered;
    }

    private void setRendered(Boolean rendered) {
        this.rendered = rendered;
    }

    public void setResized(Boolean resized) {
        this.resized = resized;
    }

    /**
     * @return True if progress bar is shown
     */
    public Boolean getLoading() {
        return loading;
    }

    @Nullable
    private PlaybackCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(@Nullable PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Playback events go to the host. All three methods are called only from this view and only
     * when callbacks are set.
     */
    public interface PlaybackCallbacks {
        void onSnapshot(Bitmap bitmap);
        void onVideoResized();
        void onRendered();
    }
}
