package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker (not served): a marker placed on the map.
 */
public class Marker {
    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
