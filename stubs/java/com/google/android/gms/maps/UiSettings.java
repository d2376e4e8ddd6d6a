package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings (not served).
 */
public class UiSettings {
    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
