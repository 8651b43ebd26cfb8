/*
 * Stand-in for com.google.android.gms.location.Geofence (Google Play services location, which needs
 * Play services on the device): a circular region with the transitions it reports.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    /**
     * This stub's GeofencingClient never sends DWELL, and the Builder has no loitering delay; Play
     * services sends DWELL after that delay spent inside.
     */
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    /** Time (elapsedRealtime, ms) at which the fence ends, or NEVER_EXPIRE. */
    long getExpirationTime();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Transitions are sent as soon as the location changes, whatever the responsiveness asked for. */
        public Builder setNotificationResponsiveness(int millis) {
            return this;
        }

        /**
         * Nothing is checked here; Play services' build() throws IllegalArgumentException when the
         * request id, region, transition types or expiration were never set.
         */
        public Geofence build() {
            long expiration = expirationDuration < 0 ? NEVER_EXPIRE
                    : android.os.SystemClock.elapsedRealtime() + expirationDuration;
            return new SimpleGeofence(requestId, latitude, longitude, radius, transitionTypes, expiration);
        }
    }
}

/** The value a Builder makes (and GeofencingEvent hands back). */
final class SimpleGeofence implements Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    private final long expirationTime;

    SimpleGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
                   long expirationTime) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationTime = expirationTime;
    }

    @Override public String getRequestId() { return requestId; }
    @Override public double getLatitude() { return latitude; }
    @Override public double getLongitude() { return longitude; }
    @Override public float getRadius() { return radius; }
    @Override public int getTransitionTypes() { return transitionTypes; }
    @Override public long getExpirationTime() { return expirationTime; }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " types=" + transitionTypes + "]";
    }
}
