/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not served here): a marker
 * the map keeps and draws, with its position, title, snippet and info-window state.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** Told when a marker's look changes, so the map view can redraw. */
    public interface ChangeListener {
        void onMarkerChanged(Marker marker);
    }

    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private boolean infoWindowShown;
    private final ChangeListener owner;

    /**
     * Public only in this stub; real markers come only from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, ChangeListener owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    private void changed() {
        if (owner != null) {
            owner.onMarkerChanged(this);
        }
    }
}
