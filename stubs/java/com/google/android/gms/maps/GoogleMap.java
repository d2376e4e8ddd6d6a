package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for the Maps SDK's GoogleMap (not served; no map is rendered): it keeps the camera and
 * the markers and shows them as text in the map fragment's view.
 */
public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    private LatLng mTarget;
    private float mZoom;

    GoogleMap(TextView view) {
        mView = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        show();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) mTarget = update.target;
        mZoom = update.zoom;
        show();
    }

    /**
     * Ignores durationMs and calls onFinish at once, inside this call, unlike the Maps SDK, which
     * moves the camera over that time and calls back afterwards.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    private void show() {
        StringBuilder text = new StringBuilder("MAP");
        if (mTarget != null) text.append("\n").append(mTarget).append(" (zoom ").append((int) mZoom).append(")");
        for (Marker marker : mMarkers) text.append("\nmarker ").append(marker.getPosition());
        mView.setText(text);
    }
}
