/*
 * Lets the user edit up to four rectangular motion-detection areas drawn over a camera preview.
 * When the view is created, it shows a camera frame or starts the live stream and loads the saved
 * rectangles. Each non-empty rectangle becomes a draggable AutofitTextItem on the canvas, and its
 * control row is switched on. Dragging an area, removing it, or switching a control off updates
 * the shared coordinates object, and the dragging and removing paths send all four rectangles to
 * the server and show a toast with the result. toPreviewRect and toCameraRect scale between a
 * 640-wide camera space and the screen width.
 */
package com.lordemex.settings.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordemex.AppUtils;
import com.lordemex.CallbackFragment;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.camera.VlcPlayerView;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.dto.camera.BasicStreamInformation;
import com.lordemex.model.CameraMotionDetectionCoordinates;
import com.lordemex.ui.autofit.DraggableArea.AreaChangeListener;
import com.lordemex.ui.autofit.AutofitTextItem;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import logging.core.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class MotionDetectionFragment extends CallbackFragment implements VlcPlayerView.PlaybackCallbacks, AreaChangeListener {

    private VlcPlayerView playerView;

    private MotionDetectionControlsView controlOne, controlTwo, controlThree, controlFour;

    private FrameLayout canvasView;

    private ImageView refreshButton;

    private ViewGroup areaContainer;

    private LordemexRestClient restClient;

    private Camera camera;

    /**
     * Stays null until loadSensitivity completes. It is then set on success, on an unparsable
     * response and on error, and controlsCallback ignores toggles while it is null.
     */
    private CameraMotionDetectionCoordinates coordinates;

    /**
     * Holds the area views currently on canvasView. Selection and removal find a view here by its
     * area id.
     */
    List<AutofitTextItem> areaViews = new ArrayList<>();

    public MotionDetectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Frees the player once the fragment leaves its activity.
        playerView.release();
    }

    public static MotionDetectionFragment newInstance(Camera camera) {
        Bundle arguments = new Bundle();
        // The key must match the one read back in onCreate.
        arguments.putParcelable("camera_information", camera);
        MotionDetectionFragment fragment = new MotionDetectionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motion_detection, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        playerView = view.findViewById(R.id.motion_detection_player_view);
        controlOne = view.findViewById(R.id.motion_detection_control_one);
        controlTwo = view.findViewById(R.id.motion_detection_control_two);
        controlThree = view.findViewById(R.id.motion_detection_control_three);
        controlFour = view.findViewById(R.id.motion_detection_control_four);
        canvasView = view.findViewById(R.id.canvasView);
        refreshButton = view.findViewById(R.id.camera_settings_refresh);
        areaContainer = view.findViewById(R.id.motion_detection_area);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            camera = getArguments().getParcelable("camera_information");
        }
        this.restClient = LordemexRestClient.getClient(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the player a snapshot file name derived from the camera id plus a fixed suffix.
        playerView.setSnapshootFileName(PictureUtils.getCameraSnapshotFileName(camera.getId() + "_2"));

        playerView.setCallbacks(this);

        // Both calls show the player's progress indicator. loadSensitivity hides it when the load
        // finishes or fails.
        ensureStream();
        loadSensitivity();

        controlOne.setCallbacks(controlsCallback);
        controlTwo.setCallbacks(controlsCallback);
        controlThree.setCallbacks(controlsCallback);
        controlFour.setCallbacks(controlsCallback);

        // Posted so the container already has its laid-out width. Its height is set from a
        // 1920:1080 ratio, so a width of 1080 gives 1080 / 1.777… = 607 after truncation.
        areaContainer.post(new Runnable() {
            @Override
            public void run() {
                float cameraRatio = 1920f / 1080f;


                int width = areaContainer.getWidth();
                int newHeight = (int) (width / cameraRatio);
                AppUtils.setViewHeight(areaContainer, newHeight);
                AppLogger.debug("run: width = " + width + " newHeight = " + newHeight);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebaseEvent("tapRefreshCamViewMD");
                refreshStream();
            }
        });
    }

    /**
     * Routes control-row toggles to enabling or disabling an area. Toggles that arrive before the
     * saved coordinates have loaded are ignored.
     */
    MotionDetectionControlsView.Callbacks controlsCallback = new MotionDetectionControlsView.Callbacks() {
        @Override
        public void onMotionToggled(Boolean isEnabled, int areaId) {
            if (coordinates == null) {
                return;
            }
            if (!isEnabled) {
                disableArea(areaId);
            } else {
                enableArea(areaId);
            }
        }
    };

    /**
     * Clears the rectangle, removes its view, and saves with isDelete set, so the success toast
     * uses the delete message.
     */
    private void disableArea(int areaId) {
        logFirebaseEvent("tapDeleteMDArea");
        coordinates.clearRect(areaId);
        removeAreaView(areaId);
        saveCoordinates(coordinates, areaId, true);
    }

    /**
     * Passing id 0 deselects every area, because real ids run from 1 to 4. Each new rectangle is
     * offset by 50 per existing area, so with two areas already present it starts at
     * (100,100,400,350). The same Rect is stored in coordinates unchanged and scaled by
     * toPreviewRect for the view. Nothing is sent to the server here.
     */
    private void enableArea(int areaId) {
        logFirebaseEvent("tapEnableMDArea");
        setSelectedArea(0);

        int offset = areaViews.size() * 50;
        Rect rectangle = new Rect(offset + 0, offset + 0, offset + 300, offset + 250);
        AutofitTextItem areaView = createAreaView(areaId, rectangle);

        coordinates.setRect(areaId, rectangle);
        areaViews.add(areaView);

        addAreaView(areaView);
        setSelectedArea(areaId);
    }

    private void redrawAreas(List<AutofitTextItem> areas) {
        // Clears the canvas first so no earlier child stays next to the new list.
        canvasView.removeAllViews();

        for (AutofitTextItem view : areas) {
            canvasView.addView(view);
        }
    }

    private void addAreaView(AutofitTextItem areaView) {
        canvasView.addView(areaView);
    }

    /**
     * AreaChangeListener hook called when an area is picked.
     */
    @Override
    public void selectArea(int areaId) {
        setSelectedArea(areaId);
    }

    /**
     * Leaves exactly the view whose id matches selected, or none when no id matches.
     */
    private void setSelectedArea(int areaId) {
        for (AutofitTextItem view : areaViews) {
            if (view.getAreaId() == areaId) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Called when an area is removed through its view. disableArea saves the change, and the
     * matching control is then switched off through setMotionEnabled, which does not call back and
     * so does not trigger a second save.
     */
    @Override
    public void onRemoved(int areaId) {
        disableArea(areaId);

        switch (areaId) {
            case 1:
                controlOne.setMotionEnabled(false);
                break;
            case 2:
                controlTwo.setMotionEnabled(false);
                break;
            case 3:
                controlThree.setMotionEnabled(false);
                break;
            case 4:
                controlFour.setMotionEnabled(false);
                break;
        }

    }

    /**
     * Removes the matching views from both the canvas and areaViews.
     */
    private void removeAreaView(int areaId) {
        for (int i = 0; i < areaViews.size(); i++) {
            if (areaViews.get(i).getAreaId() == areaId) {
                canvasView.removeView(areaViews.get(i));
                areaViews.remove(i);
            }
        }
    }

    /**
     * Values arrive in preview pixels. With a 1280-pixel-wide screen the ratio is 2, so x=200,
     * y=100, w=300, h=200 gives the preview Rect (200,100,500,300) and the stored camera Rect
     * (100,50,250,150).
     */
    @Override
    public void onChanged(int areaId, int x, int y, int w, int h) {
        AppLogger.debug("onChanged() called with: areaId = [" + areaId + "], newX = [" + x + "], newY = [" + y + "], realWidth = [" + w + "], realHeight = [" + h + "]");
        Rect rectangle = new Rect(x, y, w + x, h + y);
        Rect finalRect = toCameraRect(rectangle);
        coordinates.setRect(areaId, finalRect);

        saveCoordinates(coordinates, areaId, false);
    }

    /**
     * Every save sends all four rectangle strings, not just the changed area, along with the
     * constant 2 as the first value. The areaId and isDelete values only choose the toast text.
     */
    private void saveCoordinates(CameraMotionDetectionCoordinates coordinates, final int areaId, final boolean isDelete) {
        AdvancedMotionDetectionInformation advancedMotionDetectionInformation = new AdvancedMotionDetectionInformation(
                2,
                coordinates.getRectangle1String(),
                coordinates.getRectangle2String(),
                coordinates.getRectangle3String(),
                coordinates.getRectangle4String());

        restClient.setCameraAdvancedSensitivity(getActivity(), this.camera.getId(), advancedMotionDetectionInformation, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // Skips the toast if the fragment is no longer attached when the response arrives.
                if (!isAdded()) {
                    return;
                }

                if (isDelete) {
                    TastyToast.makeText(getActivity(), getString(R.string.camera_motion_detection_delete_successfully, getString(R.string.camera_motion_detection_area, areaId)), Toast.LENGTH_SHORT, TastyToast.SUCCESS);
                } else {
                    TastyToast.makeText(getActivity(), getString(R.string.camera_motion_detection_set_successfully, getString(R.string.camera_motion_detection_area, areaId)), Toast.LENGTH_SHORT, TastyToast.SUCCESS);
                }
            }


            @Override
            public void onError(int errorCode) {
                showSetError(errorCode);
            }

            @Override
            public void onError(int errorCode, String response) {
                showSetError(errorCode);
            }
        });
    }

    private void showSetError(int errorCode) {
        // Guards getActivity and getString after the fragment detaches.
        if (!isAdded()) {
            return;
        }
        TastyToast.makeText(getActivity(), getString(R.string.motion_detection_set_error, errorCode), Toast.LENGTH_SHORT, TastyToast.ERROR);
    }


    /**
     * When the response cannot be parsed, empty coordinates are used, so toggles still work and no
     * areas are drawn.
     */
    private void loadSensitivity() {

        playerView.showProgress(true);
        restClient.getCameraAdvancedSensitivity(getActivity(), this.camera.getId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    return;
                }
                playerView.showProgress(false);
                AdvancedMotionDetectionInformation advancedMotionDetectionInformation = LordemexFetcher.fetchMotionDetectionInformation(response);
                if (advancedMotionDetectionInformation != null) {
                    coordinates = new CameraMotionDetectionCoordinates(
                            advancedMotionDetectionInformation.getRect1(),
                            advancedMotionDetectionInformation.getRect2(),
                            advancedMotionDetectionInformation.getRect3(),
                            advancedMotionDetectionInformation.getRect4());

                } else {
                    coordinates = new CameraMotionDetectionCoordinates();
                }

                showCoordinates(coordinates);
            }


            @Override
            public void onError(int errorCode) {
                showLoadError(errorCode);
            }

            @Override
            public void onError(int errorCode, String response) {
                showLoadError(errorCode);
            }
        });
    }

    private void showLoadError(int errorCode) {
        if (!isAdded()) {
            return;
        }
        // Setting empty coordinates here lets the control toggles work even when loading failed.
        // No areas are drawn on this path.
        coordinates = new CameraMotionDetectionCoordinates();

        playerView.showProgress(false);
        TastyToast.makeText(getActivity(), getString(R.string.camera_motion_detection_get_error, errorCode), Toast.LENGTH_SHORT, TastyToast.ERROR);
    }


    /**
     * Only non-empty rectangles get a view and a switched-on control. Each area is appended to
     * areaViews, and the whole canvas is then rebuilt from that list.
     */
    private void showCoordinates(CameraMotionDetectionCoordinates coordinates) {

        if (!coordinates.getRectangle1().isEmpty()) {
            controlOne.setMotionEnabled(!coordinates.getRectangle1().isEmpty());
            areaViews.add(createAreaView(1, coordinates.getRectangle1()));
        }

        if (!coordinates.getRectangle2().isEmpty()) {
            controlTwo.setMotionEnabled(!coordinates.getRectangle2().isEmpty());
            areaViews.add(createAreaView(2, coordinates.getRectangle2()));
        }

        if (!coordinates.getRectangle3().isEmpty()) {
            controlThree.setMotionEnabled(!coordinates.getRectangle3().isEmpty());
            areaViews.add(createAreaView(3, coordinates.getRectangle3()));
        }

        if (!coordinates.getRectangle4().isEmpty()) {
            controlFour.setMotionEnabled(!coordinates.getRectangle4().isEmpty());
            areaViews.add(createAreaView(4, coordinates.getRectangle4()));
        }

        redrawAreas(areaViews);
    }


    /**
     * Scales the rectangle to the preview and registers this fragment as the view's
     * AreaChangeListener.
     */
    private AutofitTextItem createAreaView(int areaId, Rect coordinates) {
        Rect finalRect = toPreviewRect(coordinates);
        AutofitTextItem areaView = new AutofitTextItem(getActivity(), areaId, finalRect.left, finalRect.top, finalRect.width(), finalRect.height());
        areaView.setText(getString(R.string.camera_motion_detection_area, areaId));
        areaView.setCallbacks(this);
        return areaView;
    }

    /**
     * Multiplies by screen width / 640 and truncates. On a 1080-wide screen the ratio is 1.6875,
     * so (100,50,250,150) becomes (168,84,421,253).
     */
    private Rect toPreviewRect(Rect coordinates) {
        int left, top, right, bottom;
        float width = 640;
        float widthPreview = AppUtils.getScreenWidth(getActivity());
        float ratio = widthPreview / width;
        left = (int) (coordinates.left * ratio);
        top = (int) (coordinates.top * ratio);
        right = (int) (coordinates.right * ratio);
        bottom = (int) (coordinates.bottom * ratio);

        return new Rect(left, top, right, bottom);
    }

    /**
     * The inverse of toPreviewRect. Because both directions truncate, a rectangle can drift by a
     * pixel on each round trip.
     */
    private Rect toCameraRect(Rect coordinates) {
        int left, top, right, bottom;
        float widthCam = 640;
        float widthPreview = AppUtils.getScreenWidth(getActivity());
        float ratio = widthPreview / widthCam;
        left = (int) (coordinates.left / ratio);
        top = (int) (coordinates.top / ratio);
        right = (int) (coordinates.right / ratio);
        bottom = (int) (coordinates.bottom / ratio);
        return new Rect(left, top, right, bottom);
    }

    /**
     * shows a single camera frame if possible, otherwise starts the stream
     */
    private void ensureStream() {
        // Returns whether a single frame could be shown for this camera. If not, the live stream
        // is started.
        boolean show = playerView.showCameraFrame(camera);
        if (!show) {
            startStream();
        }
    }

    /**
     * restarts the stream unless the player is still loading
     */
    private void refreshStream() {
        if (playerView.getLoading()) {
            return;
        }
        startStream();
    }

    private void startStream() {
        // Returns before the request if the arguments held no camera.
        if (camera == null) {
            return;
        }

        playerView.showProgress(true);
        restClient.getCameraLiveStreamSecure(getActivity(), camera.getId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                if (!isAdded()) {
                    return;
                }
                // Plays the Android URL from the parsed stream info. If the response cannot be
                // parsed, nothing is played.
                BasicStreamInformation basicStreamInformation = LordemexFetcher.getStream(response);
                if (basicStreamInformation != null) {
                    String stream = basicStreamInformation.getUrlAndroid();
                    playerView.play(stream);
                }
            }


            @Override
            public void onError(int errorCode) {

                if (!isAdded()) {
                    return;
                }
                // Hides the progress indicator shown in startStream.
                playerView.showProgress(false);

            }


            @Override
            public void onError(int errorCode, String response) {
                if (!isAdded()) {
                    return;
                }
                playerView.showProgress(false);
            }

        });
    }

    @Override
    public void onVideoResized() {

        // Stops playback two seconds after the video is resized. The Handler posts to the looper
        // of the thread that calls this method.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playerView.stop();
            }
        }, 2000);
    }

    @Override
    public void onRendered() {
    }


    @Override
    public void onSnapshot(Bitmap snapshot) {

    }

    public void onPlayerPaused() {

    }

    public void onPlayerError() {

    }

}
