package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions (not served): where a marker goes.
 */
public class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
