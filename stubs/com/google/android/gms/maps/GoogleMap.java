package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.function.Consumer;

import maps.MapPicture;

/** Stand-in for Google Maps' GoogleMap (not served): keeps the camera, lines and markers in a {@link MapPicture}. */
public final class GoogleMap {
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** What the map holds, for its view and for tests. */
    public final MapPicture picture = new MapPicture();
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        picture.moveTo(update.target.latitude, update.target.longitude);
        picture.zoom = update.zoom;
        view.invalidate();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    /**
     * Moves at once, unlike the real map, which animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /**
     * Does nothing; the real map shows a my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        ArrayList<double[]> points = new ArrayList<>();
        for (LatLng p : options.getPoints()) {
            points.add(new double[]{p.latitude, p.longitude});
        }
        picture.addLine(points, options.getColor(), options.getWidth());
        view.invalidate();
        // The returned object is unlinked from the drawn line, unlike the real map's.
        return new Polyline();
    }

    public Marker addMarker(MarkerOptions options) {
        picture.addMarker(options.getPosition().latitude, options.getPosition().longitude, options.getIcon() == null ? 0 : options.getIcon().resId);
        view.invalidate();
        return new Marker();
    }

    public void clear() {
        picture.clear();
        view.invalidate();
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        picture.snapshot(view, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
