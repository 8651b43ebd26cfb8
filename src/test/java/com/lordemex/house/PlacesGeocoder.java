/*
 * Stand-in for the geocoding service behind android.location.Geocoder (Google's location services on a phone,
 * absent here), as a Robolectric shadow that the house tests install.
 */
package com.lordemex.house;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Geocoder for the house tests (Robolectric's own answers nothing for a place name): knows the addresses a test
 * puts in PLACES, finds one by its street in the looked-up text, and for a position the nearest known one.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    /** street ("Lindenlaan 12") → the address there. */
    public static final Map<String, Address> PLACES = new LinkedHashMap<>();
    /** The thread of the last place-name lookup (a real lookup goes over the network). */
    public static volatile Thread lookupThread;

    public static void add(String street, String number, String zip, String city, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setThoroughfare(street);
        a.setSubThoroughfare(number);
        a.setPostalCode(zip);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        PLACES.put(street + " " + number, a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        lookupThread = Thread.currentThread();
        List<Address> found = new ArrayList<>();
        for (Map.Entry<String, Address> place : PLACES.entrySet()) {
            if (locationName.toLowerCase(Locale.ROOT).contains(place.getKey().toLowerCase(Locale.ROOT))) found.add(place.getValue());
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        double best = Double.MAX_VALUE;
        for (Address a : PLACES.values()) {
            double d = Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
            if (d < best) {
                best = d;
                nearest = a;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null) found.add(nearest);
        return found;
    }
}
