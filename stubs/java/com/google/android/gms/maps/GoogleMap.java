// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps is not on the classpath): keeps
// the camera target and zoom, the markers and the listeners; the stand-in MapFragment's view draws it and
// maps a tap to a LatLng linearly (360 / 2^zoom degrees of longitude across the view's width).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    final List<Marker> markers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    View view;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private OnMapClickListener mOnMapClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private boolean mMyLocationEnabled;

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * Never called here, as this map has no my-location button, unlike the real map.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, mRedraw);
        markers.add(marker);
        mRedraw.run();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
        mRedraw.run();
    }

    /** Degrees per pixel of a view {@code width} pixels wide. */
    private double scale(int width) {
        // Latitude and longitude share one linear scale, unlike the real map's Mercator
        // projection; at zoom 2 a 1080-pixel-wide view gives 90 / 1080, about 0.083 degrees per
        // pixel.
        return 360.0 / Math.pow(2, mZoom) / Math.max(width, 1);
    }

    LatLng toLatLng(float x, float y, int width, int height) {
        double scale = scale(width);
        return new LatLng(mTarget.latitude - (y - height / 2f) * scale,
                mTarget.longitude + (x - width / 2f) * scale);
    }

    float[] toPoint(LatLng point, int width, int height) {
        double scale = scale(width);
        return new float[]{(float) (width / 2f + (point.longitude - mTarget.longitude) / scale),
                (float) (height / 2f - (point.latitude - mTarget.latitude) / scale)};
    }

    void click(float x, float y, int width, int height) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(toLatLng(x, y, width, height));
        }
    }
}
