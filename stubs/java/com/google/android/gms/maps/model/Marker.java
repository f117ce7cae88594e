// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps is not on the classpath):
// a marker kept in the stand-in GoogleMap's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final List<Marker> mMarkers;
    private final Runnable mOnChange;

    /** Made by the stand-in GoogleMap.addMarker: markers is the map's list, onChange redraws the map. */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable onChange) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mMarkers = markers;
        mOnChange = onChange;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mMarkers.remove(this);
        mOnChange.run();
    }
}
