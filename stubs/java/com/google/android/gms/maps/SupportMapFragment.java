package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (not served; no map is rendered): its view is a
 * plain box that names the camera position and the markers of its GoogleMap stand-in.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(200, 230, 200));
        view.setTextColor(Color.BLACK);
        mMap = new GoogleMap(view);
        return view;
    }

    /**
     * Calls back on the main thread once the view exists, as the real map does (never once the
     * fragment is removed).
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMap != null) {
                    callback.onMapReady(mMap);
                } else if (isAdded()) {
                    getMapAsync(callback);
                }
            }
        });
    }
}
