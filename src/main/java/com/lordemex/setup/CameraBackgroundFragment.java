/*
 * Shows a live back-camera preview on a TextureView as one selectable background card, lets the
 * user tap to focus and take a photo, and then replaces the preview with the saved, scaled and
 * rotated photo. Opening, stopping, focusing and saving each run in their own AsyncTask. These
 * tasks share the camera, cameraInfo, displayOrientation and backgroundBitmap fields with the UI
 * thread. The camera is opened when the surface texture becomes available, or on resume if the
 * surface already exists, and it is released on pause or when the surface is destroyed. When the
 * camera flag is false, a permission message is shown instead, and a click only reports this
 * card's position to the listener.
 */
package com.lordemex.setup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lordemex.AppUtils;
import com.lordemex.CallbackFragment;
import com.lordemex.api.PictureUtils;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import logging.core.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraBackgroundFragment extends CallbackFragment implements TextureView.SurfaceTextureListener {
    /**
     * OpenCameraTask sets this and StopCameraTask clears it, both off the UI thread. takePicture,
     * restartPreview and FocusTask check it for null before use.
     */
    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    private OrientationEventListener orientationListener;
    /**
     * Holds the scaled and rotated photo from the last capture. It is shown in cardImage and
     * recycled in onDestroy.
     */
    private Bitmap backgroundBitmap;
    private TextureView textureView;
    private ImageView cardImage;
    private View frameView;
    private ProgressBar progressBar;
    /**
     * Index of this card, reported to the listener on touch or click. It is read from the
     * arguments in onCreate.
     */
    private int position;
    private ViewGroup permissionsMessage;
    private boolean cameraAllowed;
    /**
     * Degrees the preview is rotated. updateCameraDisplayOrientation sets it, and
     * calculateFocusRect uses it to rotate focus rectangles into camera coordinates.
     */
    private int displayOrientation;

    /**
     * Held per instance. Instances recreated by the system leave it unset.
     */
    private OnPositionSelectedListener callback;

    public CameraBackgroundFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug("onDestroy: called");

        PictureUtils.unbindDrawables(cardImage);

        // Cleared after recycling so that showSavedBackground sees no bitmap afterwards.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        System.gc();
    }

    /**
     * Position and permission go into the arguments so they survive recreation. The listener does
     * not; it is kept only in the instance field.
     */
    public static CameraBackgroundFragment newInstance(int position, boolean cameraAllowed, OnPositionSelectedListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("camera_allowed", cameraAllowed);
        CameraBackgroundFragment fragment = new CameraBackgroundFragment();
        fragment.callback = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to position 0 and camera not allowed, which leads to the
        // no-camera view.
        position = getArguments().getInt("position", 0);
        cameraAllowed = getArguments().getBoolean("camera_allowed", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chose_background, container, false);
        bindViews(v);
        return v;
    }

    /**
     * Every later method uses these view fields, so this must run in onCreateView, before
     * onViewCreated.
     */
    private void bindViews(View view) {
        textureView = (TextureView) view.findViewById(R.id.photo_texture_view);
        cardImage = (ImageView) view.findViewById(R.id.choose_background_card_image);
        frameView = view.findViewById(R.id.choose_background_frame);
        progressBar = (ProgressBar) view.findViewById(R.id.choose_background_progress);
        permissionsMessage = (ViewGroup) view.findViewById(R.id.camera_permissions_message);
    }

    /**
     * The null check allows calls before the view exists.
     */
    public void showFrame() {
        AppLogger.debug("showFrame: ");
        if (frameView != null) frameView.setVisibility(View.VISIBLE);
    }

    public void hideFrame() {
        AppLogger.debug("hideFrame: ");
        if (frameView != null) frameView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The photo view stays hidden until SavePictureTask finishes. The branch picks either the
        // live preview or the permission message.
        cardImage.setVisibility(View.GONE);
        if (cameraAllowed) {
            showCameraPreview();
        } else {
            showNoCameraView();
        }
    }

    /**
     * No surface listener is registered here, so the camera is never opened. A click only reports
     * this card's position.
     */
    public void showNoCameraView() {
        permissionsMessage.setVisibility(View.VISIBLE);
        AppLogger.debug("onViewCreated: camera IS NOT allowed");
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onPositionSelected(position);
            }
        });
    }

    public void showCameraPreview() {
        permissionsMessage.setVisibility(View.GONE);
        AppLogger.debug("onViewCreated: camera is allowed");
        textureView.setVisibility(View.VISIBLE);

        // Registering this fragment as the surface listener is what lets onSurfaceTextureAvailable
        // and onResume open the camera.
        textureView.setSurfaceTextureListener(this);
        // Every touch event, including moves and lifts, reports the position and starts a
        // FocusTask at the rounded touch point. Returning true consumes the event.
        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (callback != null) callback.onPositionSelected(position);
                new FocusTask().execute(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
                return true;
            }
        });

        cardImage.setVisibility(View.GONE);
    }

    /**
     * Centres a square of 210 * coefficient pixels on the touch, kept inside the view. For
     * example, a 1080-wide view touched at x=1000 gives left = clamp(895, 0, 870) = 870, right =
     * 1080. The matrix then maps the result from view pixels to the camera's -1000..1000 area.
     */
    private Rect calculateFocusRect(float x, float y, float coefficient) {

        // Square focus area centred on the touch point, kept inside the preview view
        int areaSize = Float.valueOf(210 * coefficient).intValue();
        int halfSize = areaSize / 2;

        // The upper clamp bound is the view size minus the square, so the whole square fits inside
        // the view.
        int left = AppUtils.clampInt((int) x - halfSize, 0, textureView.getWidth() - areaSize);
        int top = AppUtils.clampInt((int) y - halfSize, 0, textureView.getHeight() - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        Matrix matrix = new Matrix();
        // For a 1080-wide view, the span 870..1080 scales by 2000/1080 to about 1611..2000, then
        // translates to 611..1000.
        matrix.setScale(2000f / textureView.getWidth(), 2000f / textureView.getHeight());
        matrix.postTranslate(-1000f, -1000f);
        // Rotates about the origin, which is the centre of the -1000..1000 area, by the negated
        // displayOrientation. mapRect then keeps the bounding box of the result.
        matrix.postRotate(-displayOrientation);
        matrix.mapRect(rectF);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is created once and reused: each resume re-enables it and onPause disables
        // it.
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                // Current device rotation quadrant (0..3)
                private int lastRotation;

                @Override
                public void onOrientationChanged(int orientation) {
                    // For example, 100 degrees falls in 45..135 and gives quadrant 1, while 330
                    // and 20 both give quadrant 0.
                    if (orientation >= 45 && orientation < 135) {
                        if (lastRotation != 1) {
                            lastRotation = 1;
                        }
                    } else if (orientation >= 135 && orientation < 225) {
                        if (lastRotation != 2) {
                            lastRotation = 2;
                        }
                    } else if (orientation >= 225 && orientation < 315) {
                        if (lastRotation != 3) {
                            lastRotation = 3;
                        }
                    } else {
                        if (lastRotation != 0) {
                            lastRotation = 0;
                        }
                    }
                }
            };
        }

        // Skipped on devices that cannot report orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // onSurfaceTextureAvailable only fires when a new surface appears, so a surface that
        // survived the pause is reopened here. The listener check keeps the no-camera view from
        // opening the camera.
        if (textureView != null && textureView.isAvailable() && textureView.getSurfaceTextureListener() == this) {
            new OpenCameraTask().execute(textureView.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera in the background so that the next resume can open it again.
        orientationListener.disable();
        new StopCameraTask().execute();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The camera is released in the background. Returning true lets the TextureView release
        // the SurfaceTexture itself.
        new StopCameraTask().execute();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // This is the usual path for opening the camera after showCameraPreview registers the
        // listener.
        new OpenCameraTask().execute(surface);
    }

    public void updateCameraDisplayOrientation()
    {
        // Precondition: camera and cameraInfo are set, as OpenCameraTask does before calling this
        // method.
        if (isDetached()) return;

        int rotation = 0;
        try {
            // If the display rotation cannot be read, rotation stays 0.
            rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        } catch (RuntimeException e) {
            AppLogger.warn("cameraDisplayRotation: cannot get camera rotation.");
        }

        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        // Example: sensor orientation 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180, and
        // with ROTATION_0 it gives 90. Adding 360 keeps the value non-negative before the modulo.
        result = (cameraInfo.orientation - degrees + 360) % 360;
        displayOrientation = result;
        camera.setDisplayOrientation(result);

    }

    /**
     * Returns the first back-facing camera's info and index, or null when there is none. The
     * single info object is refilled for each camera checked, so when returned it holds the data
     * of the match.
     */
    private Pair<Camera.CameraInfo, Integer> findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return new Pair<>(cameraInfo, camIdx);
            }
        }
        return null;

    }

    /**
     * Returns true as soon as capture is requested, before the photo arrives. Only the JPEG
     * callback is supplied, and the progress bar stays visible until SavePictureTask finishes.
     */
    public boolean takePicture() {
        if (camera == null) {
            AppLogger.debug("takePicture: No camera found.");
            AppLogger.debug("takePicture: No camera found.");
            return false;
        }

        progressBar.setVisibility(View.VISIBLE);

        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                new SavePictureTask().execute(data);
                // The preview stops after a capture, so it is restarted while the photo is saved
                // in the background.
                restartPreview();
                AppLogger.debug("onPictureTaken - jpeg");
            }
        });
        return true;
    }

    /**
     * Reverses showCardImage so that the live preview replaces the captured photo.
     */
    public void showPreviewView() {
        cardImage.setVisibility(View.GONE);
        textureView.setVisibility(View.VISIBLE);
    }

    private void showSavedBackground() {
        // Does nothing when no photo has been captured yet.
        if (backgroundBitmap == null) return;
        cardImage.setImageBitmap(backgroundBitmap);
    }

    private void showCardImage() {
        textureView.setVisibility(View.GONE);
        cardImage.setVisibility(View.VISIBLE);
    }

    private void restartPreview() {
        if (camera != null) camera.startPreview();
    }

    /**
     * Opens the first back camera, configures picture size and focus, then starts the preview on
     * the given surface. errorFlag records failures so that onPostExecute can show a toast on the
     * UI thread.
     */
    private class OpenCameraTask extends android.os.AsyncTask<SurfaceTexture, Void, String> {

        private int errorFlag = 0;

        @Override
        protected String doInBackground(SurfaceTexture... params) {
            SurfaceTexture surface = params[0];
            Pair<Camera.CameraInfo, Integer> backCamera = findBackCamera();
            // With no back camera, the task returns without setting errorFlag, so no toast
            // follows.
            if (backCamera == null) {
                getCallbacks().showError(getString(R.string.error_no_camera_found));
                return null;
            }

            Integer backCameraId = backCamera.second;
            cameraInfo = backCamera.first;
            AppLogger.debug("doInBackground: backCameraId = " + backCameraId);

            try {
                // Opening can throw when the camera is busy or unavailable. The failure is flagged
                // for the toast.
                camera = Camera.open(backCameraId);
            }catch (RuntimeException re)
            {
                errorFlag = 1;
                return null;
            }

            Camera.Parameters cameraParams = camera.getParameters();

            // Picks the last supported size whose width is in 1080..2048, otherwise the first
            // size. For example, widths [4000, 1920, 1280] give 1280.
            List<Camera.Size> supportedSizes = cameraParams.getSupportedPictureSizes();
            Camera.Size pictureSize = supportedSizes.get(0);
            for (Camera.Size size : supportedSizes) {
                if (size.width >= 1080 && size.width <= 2048) {
                    pictureSize = size;
                }
            }

            List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
            for (Camera.Size previewSize : previewSizes) {
            }

            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

            // Focus is switched to auto unless it is already auto or fixed.
            if (!(cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED))) {
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            camera.setParameters(cameraParams);

            // Must run after camera and cameraInfo are assigned above.
            updateCameraDisplayOrientation();

            try {

                // Failure to attach the surface or start the preview sets errorFlag, which
                // triggers the toast in onPostExecute.
                camera.setPreviewTexture(surface);
                camera.startPreview();

            } catch (IOException | RuntimeException e) {
                errorFlag = 1;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            showError(str);
        }

        protected void showError(String str)
        {
            if(errorFlag == 1)
            {
                TastyToast.makeText(
                        getActivity(),
                        getString(R.string.photo_camera_error),
                        TastyToast.LENGTH_SHORT,
                        TastyToast.ERROR);
            }
        }
    }

    /**
     * Stops and releases the camera, then clears the field so that later null checks skip camera
     * work. A run that finds the field already null does nothing.
     */
    private class StopCameraTask extends android.os.AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            return null;
        }
    }

    private class FocusTask extends android.os.AsyncTask<Integer, String, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            // Parameters are the view x and y coordinates, in that order.
            int x = params[0];
            int y = params[1];

            // Touches after StopCameraTask has cleared the camera have no effect.
            if (camera == null) return null;

            camera.cancelAutoFocus();
            Rect focusRect = calculateFocusRect(x, y, 1);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // Devices that report no focus areas still autofocus, just without a region. A weight
            // of 1000 is the top of the Camera.Area weight range.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> array = new ArrayList<>();
                array.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(array);
            }
            try {
                // Any camera exception is printed, and the touch has no further effect.
                camera.cancelAutoFocus();
                camera.setParameters(parameters);
                camera.startPreview();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Decodes the JPEG bytes off the UI thread, scales the image to the activity, rotates it,
     * stores it in backgroundBitmap and persists it.
     */
    private class SavePictureTask extends android.os.AsyncTask<byte[], String, Void> {

        @Override
        protected Void doInBackground(byte[]... params) {
            byte[] data = params[0];

            AppLogger.debug("doInBackground: mBackCameraInfo = " + cameraInfo.orientation);

            Bitmap savedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Undecodable data skips saving, but onPostExecute still hides the progress bar and
            // shows the card image.
            if (savedBitmap == null) {
                AppLogger.debug("saveCurrentFrame: currentFrameBitmap == null");
                return null;
            }

            backgroundBitmap = PictureUtils.getScaledBitmap(savedBitmap, getActivity());
            // Rotates by the sensor orientation; for example, a sensor orientation of 90 rotates
            // the scaled bitmap by 90 degrees.
            backgroundBitmap = PictureUtils.rotate(backgroundBitmap, cameraInfo.orientation);

            //Persist (save) a selected photo.
            PictureUtils.saveCustomBackground(getActivity(), backgroundBitmap);

            // The full-size decode is recycled only after scaling, rotating and saving have used
            // it.
            savedBitmap.recycle();
            savedBitmap = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onPictureSaved(aVoid);
        }

        /**
         * Runs on the UI thread. It shows the photo in place of the preview and hides the progress
         * bar that takePicture showed.
         */
        protected void onPictureSaved(Void aVoid)
        {
            showSavedBackground();
            showCardImage();
            progressBar.setVisibility(View.GONE);
        }
    }

}
