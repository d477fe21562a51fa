package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Stand-in for Google Maps' MapView (not served): draws its map; the map is handed over on the next loop, or after readyDelayMillis. */
public class MapView extends View {
    /** How long the map takes to load before it is handed over; a test may slow it down. */
    public static long readyDelayMillis = 0;
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        }, readyDelayMillis);
    }

    /**
     * Lifecycle calls are no-ops here; the real MapView needs them forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.picture.draw(getContext(), canvas, getWidth(), getHeight());
    }
}
