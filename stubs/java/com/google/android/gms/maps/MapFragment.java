// Stand-in for com.google.android.gms.maps.MapFragment (play-services-maps is not on the classpath; the
// real map needs Google's service): a platform Fragment showing a plain light green view with the
// markers, whose taps reach the map-click listener; getMapAsync hands over the map on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.view = new MapView(inflater.getContext(), mMap);
        return mMap.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    private static class MapView extends View {

        private final GoogleMap mMap;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDp;

        MapView(Context context, GoogleMap map) {
            super(context);
            mMap = map;
            mDp = context.getResources().getDisplayMetrics().density;
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(14 * mDp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(200, 230, 190));
            mPaint.setColor(Color.rgb(60, 110, 60));
            canvas.drawText("Map", getWidth() / 2f, 24 * mDp, mPaint);
            for (Marker marker : mMap.markers) {
                float[] p = mMap.toPoint(marker.getPosition(), getWidth(), getHeight());
                mPaint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 6 * mDp, mPaint);
                if (marker.getTitle() != null) {
                    canvas.drawText(marker.getTitle(), p[0], p[1] - 10 * mDp, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every finger lift counts as a map click, even after a drag, since this view neither
            // pans nor zooms; the real map pans on drags.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mMap.click(event.getX(), event.getY(), getWidth(), getHeight());
            }
            return true;
        }
    }
}
