/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK, play-services-maps, which no
 * registry here serves). A view that owns one GoogleMap (camera, markers), hands it to getMapAsync
 * callers on the main thread, draws the markers over a plain background (no tiles), and turns touch
 * into the map's gestures: drag pans, double tap zooms in one level, long press on a draggable
 * marker then drag moves the marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final int TILE_SIZE_DP = 256;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private boolean panning;
    private Marker draggedMarker;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 218));
        markerPaint.setColor(Color.rgb(219, 68, 55));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (draggedMarker != null || !map.getUiSettings().isScrollGesturesEnabled()) {
                    return false;
                }
                if (!panning) {
                    panning = true;
                    map.gestureStarted();
                }
                float zoom = map.getCameraPosition().zoom;
                PointF centre = project(map.getCameraPosition().target, zoom);
                map.gestureMoved(unproject(centre.x + dx, centre.y + dy, zoom), zoom);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!map.getUiSettings().isZoomGesturesEnabled()) {
                    return false;
                }
                map.gestureStarted();
                // Double tap is the only zoom gesture here; the real view also zooms with a pinch
                // and zooms out with a two-finger tap.
                map.gestureMoved(map.getCameraPosition().target, map.getCameraPosition().zoom + 1);
                map.gestureEnded();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && marker.isDraggable()) {
                    draggedMarker = marker;
                    map.markerDragStarted(marker);
                }
            }
        });
    }

    /**
     * Ignored here, as are the other lifecycle calls except onDestroy; the real view must have
     * them forwarded to build and run its map, while here the map exists from construction.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map is handed over on the main thread, after the current message, as the real view does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    /**
     * Nothing is saved here, so the camera is not kept when the view is recreated, unlike the real
     * view.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedMarker != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                map.markerDragged(draggedMarker, unprojectScreen(event.getX(), event.getY()));
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                Marker marker = draggedMarker;
                draggedMarker = null;
                map.markerDragEnded(marker);
            }
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if ((event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && panning) {
            panning = false;
            map.gestureEnded();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            // Every marker is drawn as a plain circle, and its icon is not used. A shown info
            // window is the title text alone, without the snippet or bubble that the real view
            // draws.
            canvas.drawCircle(p.x, p.y - 12 * density, 8 * density, markerPaint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p.x + 12 * density, p.y - 24 * density, textPaint);
            }
        }
    }

    // ---- Web Mercator projection: the world is 256 dp wide at zoom 0 and doubles per level ----

    private float worldSize(float zoom) {
        return (float) (TILE_SIZE_DP * getResources().getDisplayMetrics().density * Math.pow(2, zoom));
    }

    private PointF project(LatLng latLng, float zoom) {
        double size = worldSize(zoom);
        double x = (latLng.longitude + 180.0) / 360.0 * size;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    private LatLng unproject(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    private PointF toScreen(LatLng latLng) {
        float zoom = map.getCameraPosition().zoom;
        PointF centre = project(map.getCameraPosition().target, zoom);
        PointF p = project(latLng, zoom);
        return new PointF(p.x - centre.x + getWidth() / 2f, p.y - centre.y + getHeight() / 2f);
    }

    private LatLng unprojectScreen(float sx, float sy) {
        float zoom = map.getCameraPosition().zoom;
        PointF centre = project(map.getCameraPosition().target, zoom);
        return unproject(centre.x + sx - getWidth() / 2f, centre.y + sy - getHeight() / 2f, zoom);
    }

    private Marker markerAt(float x, float y) {
        float slop = 32 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            if (Math.abs(p.x - x) < slop && Math.abs(p.y - 12 * getResources().getDisplayMetrics().density - y) < slop) {
                return marker;
            }
        }
        return null;
    }
}
