/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, play-services-maps, which no
 * registry here serves). It keeps the camera (target, zoom), the markers and the gesture settings;
 * it checks a style but draws none, nor buildings, indoor maps or the location dot. Camera moves, whether asked for by the app or made by a gesture on the MapView, are reported to the
 * camera listeners on the main thread (started, move, idle) as the real map does. Nothing is fetched:
 * there are no tiles.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.ChangeListener markerChanged;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
        this.markerChanged = marker -> view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
        postCameraMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** The camera lands at once (no frames in between); the listeners hear of it as after a move. */
    public void animateCamera(CameraUpdate update) {
        setCamera(update);
        postCameraMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public Marker addMarker(MarkerOptions options) {
        // The real map throws IllegalArgumentException for options without a position; here such a
        // marker is kept and returned, and MapView skips it when drawing and when hit-testing.
        Marker marker = new Marker(options, markerChanged);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** True when the style is a JSON array of style rules (or null, the default look). */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    /**
     * Always true here; the real map gives false when indoor maps can't be enabled for it because
     * another map already has them.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    /**
     * Ignored here, with no permission check; the real map throws SecurityException when enabling
     * this without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---- used by MapView (drawing and gestures) ----

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    private void setCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        camera = new CameraPosition(target, clampZoom(update.zoom));
        view.invalidate();
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void postCameraMove(int reason) {
        mainHandler.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    void gestureStarted() {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    void gestureMoved(LatLng target, float zoom) {
        camera = new CameraPosition(target, clampZoom(zoom));
        view.invalidate();
        if (moveListener != null) moveListener.onCameraMove();
    }

    void gestureEnded() {
        if (idleListener != null) idleListener.onCameraIdle();
    }

    void markerDragStarted(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
    }

    void markerDragged(Marker marker, LatLng position) {
        marker.setPosition(position);
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
    }

    void markerDragEnded(Marker marker) {
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }
}
