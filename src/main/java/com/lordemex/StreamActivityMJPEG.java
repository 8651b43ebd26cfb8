/*
 * Shows a camera's live MJPEG stream. On every resume it asks the REST client for a secure stream
 * URL, opens it with the Mjpeg library and attaches it to an MjpegSurfaceView; on pause it stops
 * the view. Each captured frame is kept, so leaving through back can save the last frame as the
 * camera's snapshot. Once the stream is shown, a Handler checks the view every two seconds and
 * stops checking when the view's b() result is false. onCreate requires the camera id and the
 * Parcelable camera as intent extras.
 */
package com.lordemex;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.dto.camera.BasicStreamInformation;
import com.github.niqdev.mjpeg.DisplayMode;
import com.github.niqdev.mjpeg.Mjpeg;
import com.github.niqdev.mjpeg.MjpegInputStream;
import com.github.niqdev.mjpeg.MjpegSurfaceView;
import com.github.niqdev.mjpeg.OnFrameCapturedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import logging.core.AppLogger;

import java.util.concurrent.TimeoutException;

public class StreamActivityMJPEG extends BaseActivity {

    private MjpegSurfaceView mjpegView;
    private String cameraId;
    private Camera camera;
    private LordemexRestClient restClient;
    /**
     * Overwritten by every captured frame. onBackPressed saves it, then recycles it and sets it to
     * null.
     */
    private Bitmap frameBitmap;
    private Handler handler;
    private Toolbar toolbar;
    private View recordingDetailsBg;
    private AppBarLayout appBar;
    private CoordinatorLayout mainContainer;
    /**
     * A single stored instance, so removeCallbacks in cancelStreamCheck matches the runnable that
     * was posted.
     */
    private Runnable refreshRunnable = () -> checkStream();

    private void checkStream() {
        Log.d("StreamActivityMJPEG", "checkStream: " + mjpegView.b());
        // While b() returns true the check reposts itself 2000 ms later; the first false ends the
        // loop and removes any pending post.
        if(mjpegView.b()) {
            scheduleStreamCheck();
        } else {
            Log.d("StreamActivityMJPEG", "checkStream: end checking");
            cancelStreamCheck();
        }
    }

    private void scheduleStreamCheck() {
        if(handler == null) {
            // Created on first use with the Looper of the calling thread, then reused for all
            // later posts.
            handler = new Handler();
        }
        handler.postDelayed(refreshRunnable, 2 * 1000);
    }

    private void cancelStreamCheck() {
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);

        bindViews();

        Bundle bundle = this.getIntent().getExtras();
        // Both extras are needed: the camera's name is read for the title bar and for the timeout
        // message.
        cameraId = bundle.getString("KEY_CAMERA_ID");
        camera = bundle.getParcelable("KEY_CAMERA");
        restClient = LordemexRestClient.getClient(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window draws under the status bar, so the toolbar gets top padding equal to the
            // status bar height to stay visible.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }

        toolbar.setAlpha(1f);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            getSupportActionBar().a(true);
            getSupportActionBar().a(camera.getName());
        }
        updateAppBarLayout();

        // All four colors are black, so the animation goes from black to black.
        animateColors(getResources().getColor(R.color.colorBlack),
                getResources().getColor(R.color.colorBlack),
                getResources().getColor(R.color.colorBlack),
                getResources().getColor(R.color.colorBlack));

        mjpegView = findViewById(R.id.mjpegViewDefault);
        // STANDARD is only the first mode; showStream swaps in the mode for the current
        // orientation.
        mjpegView.setDisplayMode(DisplayMode.STANDARD);
        mjpegView.setOnFrameCapturedListener(new OnFrameCapturedListener() {
            @Override
            public void onFrameCaptured(Bitmap bitmap) {
                StreamActivityMJPEG.this.frameBitmap = bitmap;
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mainContainer = findViewById(R.id.main_container);
        appBar = findViewById(R.id.my_appbar);
        recordingDetailsBg = findViewById(R.id.recording_details_bg);
    }

    /**
     * Runs on every resume, so each return to the screen fetches a new stream URL. The view stays
     * hidden until a stream arrives.
     */
    private void requestStream2(String cameraId) {
        if(mjpegView == null) {
            return;
        }
        mjpegView.setVisibility(View.INVISIBLE);
        Log.d("StreamActivityMJPEG", "requestStream() called with: cameraId = [" + cameraId + "]");
        mjpegView.a();

        restClient.getCameraLiveStreamSecure(this, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                BasicStreamInformation streamInformation = LordemexFetcher.getStream(result);
                // When the response cannot be parsed into stream information, the same error toast
                // as a failed request is shown.
                if(streamInformation != null) {
                    String url = streamInformation.getUrl();
                    AppLogger.log("onSuccess: url = " + url);
                    startStream(url);
                } else {
                    showStreamError();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showStreamError();
            }

            @Override
            public void onError(int errorCode) {
                // Error with query
                showStreamError();
            }
        });
    }

    public void showStreamError() {
        TastyToast.makeText(this, getString(R.string.camera_live_stream_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    private void updateAppBarLayout() {
        // Portrait expands the app bar and landscape collapses it, both without animation.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPortrait) {
            appBar.setExpanded(true, false);
        } else {
            appBar.setExpanded(false, false);
        }
    }

    private void saveScreenshotOnClose() {
        AppLogger.log("takeScreenshot: closing while streaming. mCameraId = " + cameraId);
        // No file is written when no frame arrived before closing.
        if (frameBitmap != null) {
            AppLogger.log("takeScreenshot: bmp.width = " + frameBitmap.getWidth());
            PictureUtils.saveCurrentFrame(this, frameBitmap, PictureUtils.getCameraSnapshotFileName(cameraId));
        } else {
            AppLogger.log("takeScreenshot: bitmap is empty");
        }
    }

    private DisplayMode getDisplayMode() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape fills the screen; portrait keeps the aspect ratio with BEST_FIT.
        return isLandscape ? DisplayMode.FULLSCREEN : DisplayMode.BEST_FIT;
    }

    private void startStream(String finalUrl) {
        Mjpeg
                .newInstance()
                .open("http://" + finalUrl, 40)
                .subscribe(this::showStream, this::handleStreamError);
    }

    /**
     * Shows the view only once a stream exists, sets the mode for the current orientation and
     * starts the two-second check loop.
     */
    private void showStream(MjpegInputStream mjpegInputStream) {
        AppLogger.log("loadIpCam: ");
        mjpegView.setVisibility(View.VISIBLE);
        mjpegView.setSource(mjpegInputStream);
        mjpegView.setDisplayMode(getDisplayMode());
        mjpegView.a(true);
        scheduleStreamCheck();
    }

    private void handleStreamError(Throwable throwable) {
        Log.e(getClass().getSimpleName(), "mjpeg error", throwable);
        // A timeout gets a message naming the camera; every other failure gets the generic stream
        // error.
        if (throwable instanceof TimeoutException) {
            TastyToast.makeText(this, getString(R.string.camera_timeout_error, camera.getName()), TastyToast.LENGTH_LONG, TastyToast.ERROR);
        } else {
            showStreamError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestStream2(cameraId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mjpegView.a();
        mjpegView.c();
    }

    /**
     * Looks up the platform dimension by name and returns 0 if it is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home either hands back handling to the fragment manager or closes the screen,
                // and always reports the item as handled.
                if (getSupportFragmentManager().e() > 0) {
                    getSupportFragmentManager().c();
                } else {
                    closeScreen();
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // The frame is saved before it is recycled, because a recycled bitmap can no longer be
        // written out.
        saveScreenshotOnClose();
        mjpegView.a();
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        closeScreen();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Blends both colors over 500 ms, from 0 to 1, and applies them to the status bar (from
     * Lollipop on) and to the action bar background.
     */
    private void animateColors(final int statBarFrom, final int actBarFrom, final int statBarTo, final int actBarTo) {

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color;
                float fract = animator.getAnimatedFraction();

                // Animate Status Bar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    color = blendColor(statBarFrom, statBarTo, fract);
                    getWindow().setStatusBarColor(color);
                }

                // Animate Action Bar
                color = blendColor(actBarFrom, actBarTo, fract);
                ColorDrawable colorDrawable = new ColorDrawable(color);

                // Set animated color
                StreamActivityMJPEG.this.getSupportActionBar().a(colorDrawable);
            }
        });
        colorAnimation.setDuration(500);
        colorAnimation.start();
    }

    /**
     * Mixes each channel linearly and truncates the result. From black to white at ratio 0.5:
     * 255*0.5 + 0*0.5 = 127.5, which becomes 127 for each channel.
     */
    private int blendColor(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = (Color.red(to) * ratio) + (Color.red(from) * inverseRatio);
        final float g = (Color.green(to) * ratio) + (Color.green(from) * inverseRatio);
        final float b = (Color.blue(to) * ratio) + (Color.blue(from) * inverseRatio);

        return Color.rgb((int) r, (int) g, (int) b);
    }

    @Override
    public String getTag() {
        return this.getClass().getSimpleName();
    }

}
