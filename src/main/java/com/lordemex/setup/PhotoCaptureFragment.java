/*
 * Drives a back-camera capture card whose camera handle is shared by several AsyncTasks.
 * CameraPrepareAsync opens the camera, sets its parameters and starts the preview. It stores
 * mCamera and mBackCameraInfo, which cameraDisplayRotation, AutofocusAsync, takePicture and
 * SaveImageTask then read. CameraDestroyAsync releases the camera and sets mCamera back to null,
 * so each of those null-checks it first. cameraDisplayRotation must run after the camera opens,
 * because calculateTapArea maps taps through the mDisplayOrientation it sets. A photo moves from
 * takePicture's JPEG callback into SaveImageTask, which fills mBitmap and then swaps the preview
 * for the image view.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.PictureUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows a back-camera preview on a TextureView. Tapping focuses on the touched point. takePicture
 * saves a scaled, rotated photo and then swaps the preview for the still image. The camera is
 * opened when the surface becomes available or the screen resumes, and released when the surface
 * is destroyed or the screen pauses.
 */
public class PhotoCaptureFragment extends LordemexFragment implements TextureView.SurfaceTextureListener {

    private static final String TAG = "PhotoCaptureFragment";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_CAMERA_ALLOWED = "camera_allowed";

    private CameraSurfaceTextureListener mCameraSurfaceTextureListener;
    /**
     * Set per instance by newInstance. It is not kept in the arguments, so it is not restored when
     * the fragment is recreated.
     */
    private ItemClickListener mListener;

    /**
     * Read in onCreate; onViewCreated uses it to choose between starting the preview and showing
     * the permission message.
     */
    private boolean mCameraAllowed;
    private int mPosition;

    /**
     * Built on a background thread by SaveImageTask, shown by updatePhotoView, and recycled in
     * onDestroy.
     */
    private Bitmap mBitmap;

    private TextureView mPhotoTextureView;
    private ImageView mPicture;
    private View mFrame;
    private ProgressBar mProgressBar;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Assigned and cleared from background threads. Null means no open camera, which takePicture,
     * resetCam, isCameraOpen and AutofocusAsync each check.
     */
    private Camera mCamera;
    /**
     * Sensor orientation of the chosen back camera, read by cameraDisplayRotation and by
     * SaveImageTask to rotate the saved still.
     */
    private Camera.CameraInfo mBackCameraInfo;
    /**
     * Degrees last passed to setDisplayOrientation; calculateTapArea reuses it to undo the
     * rotation of a tap.
     */
    private int mDisplayOrientation;
    private ViewGroup mFixPermissionsBlock;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy: called");
        // The image view is handed to PictureUtils.unbindDrawables before mBitmap is recycled. The
        // null check covers fragments where no photo was ever taken.
        PictureUtils.unbindDrawables(mPicture);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }

    /**
     * Position and permission go into the arguments so they survive recreation; the listener is
     * stored in the instance field instead.
     */
    public static PhotoCaptureFragment newInstance(int position, boolean permission, ItemClickListener listener) {
        PhotoCaptureFragment fragment = new PhotoCaptureFragment();

        fragment.mListener = listener;

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_CAMERA_ALLOWED, permission);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION, 0);
        mCameraAllowed = getArguments().getBoolean(ARG_CAMERA_ALLOWED, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chose_background, container, false);

        initView(view);

        return view;
    }

    /**
     * Later methods such as blockCameraPreview dereference these views without checks, so they
     * assume this ran first. showFrame and hideFrame check mFrame, so they can run before the view
     * exists.
     */
    private void initView(View view) {
        mPhotoTextureView = view.findViewById(R.id.photo_texture_view);
        mPicture = view.findViewById(R.id.choose_background_card_image);
        mFrame = view.findViewById(R.id.choose_background_frame);
        mProgressBar = view.findViewById(R.id.choose_background_progress);
        mFixPermissionsBlock = view.findViewById(R.id.camera_permissions_message);
    }

    public void showFrame() {
        Timber.d("showFrame: ");
        if (mFrame != null) {
            mFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideFrame() {
        Timber.d("hideFrame: ");
        if (mFrame != null) {
            mFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The still image stays hidden until SaveImageTask finishes a capture.
        mPicture.setVisibility(View.GONE);

        if (mCameraAllowed) {
            initiateCameraPreview();
        } else {
            blockCameraPreview();
        }
    }

    /**
     * Never sets the surface listener, so neither onSurfaceTextureAvailable nor the check in
     * onResume opens a camera. A tap still reports the position.
     */
    public void blockCameraPreview() {
        mFixPermissionsBlock.setVisibility(View.VISIBLE);
        Timber.d("onViewCreated: camera IS NOT allowed");

        mPhotoTextureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.OnClick(mPosition);
                }
            }
        });
    }

    public void initiateCameraPreview() {
        mFixPermissionsBlock.setVisibility(View.GONE);
        Timber.d("onViewCreated: camera is allowed");

        mPhotoTextureView.setVisibility(View.VISIBLE);
        // Registering this object makes onSurfaceTextureAvailable open the camera. onResume also
        // tests for it before reopening.
        mPhotoTextureView.setSurfaceTextureListener(this);

        // The event action is never checked, so every down, move and up event reports a click and
        // starts a new AutofocusAsync. Returning true consumes them all.
        mPhotoTextureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.OnClick(mPosition);
                }
                // Coordinates are rounded and passed as two varargs, read as params[0] and
                // params[1].
                new AutofocusAsync().execute(Math.round(event.getX()), Math.round(event.getY()));
                return true;
            }

        });

        mPicture.setVisibility(View.GONE);
    }

    /**
     * Builds a square of 210 * coefficient pixels around the tap. For example, coefficient 1 gives
     * 210 and 1.5 gives 315. Utils.clamp receives bounds 0 and size - areaSize for each axis. The
     * matrix maps view pixels to the camera's -1000..1000 focus coordinates, undoing the display
     * orientation.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        final float focusAreaSize = 210;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int left = Utils.clamp((int) x - areaSize / 2, 0, mPhotoTextureView.getWidth() - areaSize);
        int top = Utils.clamp((int) y - areaSize / 2, 0, mPhotoTextureView.getHeight() - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        Matrix matrix = new Matrix();
        matrix.postRotate(mDisplayOrientation);
        // The forward transform rotates focus space, scales 2000 units to the view size and moves
        // the origin to the view centre; inverting it maps pixels back. For example, on a
        // 1000x2000 view at orientation 0, view point (500,1000) maps to (0,0) and (0,0) maps to
        // (-1000,-1000).
        matrix.postScale(mPhotoTextureView.getWidth() / 2000f, mPhotoTextureView.getHeight() / 2000f);
        matrix.postTranslate(mPhotoTextureView.getWidth() / 2f, mPhotoTextureView.getHeight() / 2f);
        matrix.invert(matrix);
        matrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and reused on later resumes.
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(getActivity(),
                    SensorManager.SENSOR_DELAY_NORMAL) {
                private int mOrientation;

                @Override
                public void onOrientationChanged(int rotation) {
                    int mPreviousOrientation = mOrientation;
                    // Buckets degrees into quadrants: 315–359 and 0–44 give 0, 45–134 give 1,
                    // 135–224 give 2, and the rest give 3. The platform's -1 for a flat device is
                    // below 45, so it gives 0.
                    if (rotation >= 315 || rotation < 45) {
                        if (mOrientation != 0) {
                            mOrientation = 0;
                        }
                    } else if (rotation >= 45 && rotation < 135) {
                        if (mOrientation != 1) {
                            mOrientation = 1;
                        }
                    } else if (rotation >= 135 && rotation < 225) {
                        if (mOrientation != 2) {
                            mOrientation = 2;
                        }
                    } else {
                        if (mOrientation != 3) {
                            mOrientation = 3;
                        }
                    }
                    if (mPreviousOrientation != mOrientation) {
                    }
                }
            };
        }

        // Enabled only when the device has a usable orientation sensor.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        // On first display the surface is usually not ready, so onSurfaceTextureAvailable opens
        // the camera. After a pause with the surface still alive, this branch reopens the camera
        // that onPause released. The listener check skips the blocked-permission state.
        if (mPhotoTextureView != null && mPhotoTextureView.isAvailable() && mPhotoTextureView.getSurfaceTextureListener() == this) {
            new CameraPrepareAsync().execute(mPhotoTextureView.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Not null here, because onResume always runs before onPause.
        mOrientationEventListener.disable();
        new CameraDestroyAsync().execute();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        new CameraDestroyAsync().execute();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        new CameraPrepareAsync().execute(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Runs on CameraPrepareAsync's background thread right after Camera.open, so mCamera and
     * mBackCameraInfo are already set. With sensor orientation 90, screen rotation 0 gives
     * (90-0+360)%360 = 90, 90 gives 0, and 270 gives 180. If getRotation throws, degrees stays 0.
     */
    public void cameraDisplayRotation() {
        if (isDetached())
            return;
        int angle;
        int degrees = 0;
        try {
            angle = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            switch (angle) {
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
        } catch (RuntimeException e) {
            Timber.e("cameraDisplayRotation: cannot get camera rotation.");
        }

        int displayOrientation = (mBackCameraInfo.orientation - degrees + 360) % 360;
        mDisplayOrientation = displayOrientation;
        mCamera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Returns the first back-facing index together with its info, or null when none exists.
     */
    private Pair<Camera.CameraInfo, Integer> getBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraQty = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraQty; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                return new Pair<>(cameraInfo, i);
            }
        }
        return null;
    }

    private class CameraDestroyAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            // The null check lets onPause and onSurfaceTextureDestroyed both queue a destroy
            // without releasing twice. The preview stops before the camera is released.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            return null;
        }
    }

    private class CameraPrepareAsync extends AsyncTask<SurfaceTexture, Void, String> {

        private static final int CANNOT_CONNECT_CAMERA_ERROR = 1;

        /**
         * Set on the background thread and read by onPostExecute on the main thread.
         */
        private int mErrorCode = 0;

        @Override
        protected String doInBackground(SurfaceTexture... params) {
            SurfaceTexture surface = params[0];
            Pair<Camera.CameraInfo, Integer> backCamera = getBackCamera();
            // With no back camera, the error goes to getCallbacks().onFragmentError and mCamera
            // stays untouched.
            if (backCamera == null) {
                getCallbacks().onFragmentError(getString(R.string.error_no_camera_found));
                return null;
            }
            int backCameraId = backCamera.second;
            mBackCameraInfo = backCamera.first;

            Timber.d("doInBackground: backCameraId = " + backCameraId);
            try {
                // Camera.open throws a RuntimeException when the camera is busy or unavailable.
                // The error code then produces a toast.
                mCamera = Camera.open(backCameraId);
            } catch (RuntimeException e) {
                mErrorCode = CANNOT_CONNECT_CAMERA_ERROR;
                return null;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Camera.Size pictureSize = sizes.get(0);

            int w = 1080;
            int h = 2048;


            // Keeps the last size, in list order, whose width lies in 1080–2048; otherwise it
            // keeps the first size. For widths [4000, 1920, 1280, 640], both 1920 and 1280 match,
            // and 1280 wins.
            for (Camera.Size s : sizes) {
                if (s.width >= w && s.width <= h) {
                    pictureSize = s;
                }
            }

            List<Camera.Size> localSizes = parameters.getSupportedPreviewSizes();

            for (Camera.Size s : localSizes) {
            }

            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Leaves AUTO or FIXED as they are and switches any other mode to AUTO.
            if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) && !parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            mCamera.setParameters(parameters);
            // Called after setParameters, so mDisplayOrientation is ready before any tap can reach
            // calculateTapArea.
            cameraDisplayRotation();
            try {
                mCamera.setPreviewTexture(surface);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                mErrorCode = CANNOT_CONNECT_CAMERA_ERROR;
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mErrorCode == CANNOT_CONNECT_CAMERA_ERROR) {
                TastyToast.makeText(getActivity(), getString(R.string.photo_camera_error),
                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }
    }

    /**
     * Returns false when no camera is open. Otherwise it shows the progress bar and returns true
     * at once, before the photo exists. The third callback receives the JPEG; resetCam restarts
     * the preview, which the camera stops after a capture.
     */
    public boolean takePicture() {
        if (mCamera == null) {
            Timber.d("takePicture: No camera found.");
            Timber.d("takePicture: No camera found.");
            return false;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                new SaveImageTask().execute(data);

                resetCam();
                Timber.d("onPictureTaken - jpeg");
            }
        });
        return true;
    }

    /**
     * Decodes the JPEG, then scales it, rotates it by the sensor orientation and saves it, and
     * finally recycles the full-size decode. If decoding fails it returns early, yet onPostExecute
     * still swaps the views and keeps any earlier mBitmap.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... params) {

            Timber.d("doInBackground: mBackCameraInfo = " + mBackCameraInfo.orientation);

            Bitmap currentFrameBitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);

            if (currentFrameBitmap == null) {
                Timber.d("saveCurrentFrame: currentFrameBitmap == null");
                return null;
            }

            mBitmap = PictureUtils.getScaledBitmap(currentFrameBitmap, getActivity());
            mBitmap = PictureUtils.rotate(mBitmap, mBackCameraInfo.orientation);

            PictureUtils.saveCustomBackground(getActivity(), mBitmap);

            currentFrameBitmap.recycle();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The image is set before the views swap, so the card never shows an empty image view;
            // the progress bar hides last.
            updatePhotoView();
            showTakenPicture();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps views back; the camera preview itself was already restarted by resetCam.
     */
    public void showCameraPreview() {
        mPicture.setVisibility(View.GONE);
        mPhotoTextureView.setVisibility(View.VISIBLE);
    }

    private void updatePhotoView() {
        if (mBitmap != null) {
            mPicture.setImageBitmap(mBitmap);
        }
    }

    private void showTakenPicture() {
        mPhotoTextureView.setVisibility(View.GONE);
        mPicture.setVisibility(View.VISIBLE);
    }

    private void resetCam() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Reflects only whether the handle is set. It can be true after a preview failure that left
     * the camera open.
     */
    public boolean isCameraOpen() {
        return mCamera != null;
    }

    /**
     * Runs off the main thread. It cancels any focus in progress and sets a single focus area of
     * weight 1000, the top of Camera.Area's 1–1000 range, when the camera supports focus areas. It
     * then starts autofocus, printing any exception instead of crashing.
     */
    private class AutofocusAsync extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(final Integer... params) {
            int x = params[0].intValue(), y = params[1].intValue();
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
                final Rect focusRect = calculateTapArea(x, y, 1f);
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> mylist = new ArrayList<>();
                    mylist.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(mylist);
                }
                try {
                    mCamera.cancelAutoFocus();
                    mCamera.setParameters(parameters);
                    // Starting the preview before autoFocus keeps the call valid, since autoFocus
                    // needs an active preview.
                    mCamera.startPreview();
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            return null;
        }


    }
}
