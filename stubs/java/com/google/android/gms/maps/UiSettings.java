// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps is not on the classpath):
// the stand-in map has no zoom controls, map toolbar or my-location button; the settings are accepted.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled;
    private boolean mMapToolbarEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
