/*
 * Records each camera move, line, marker and position fix in picture and invalidates the view
 * after each change, so tests read the map state from there.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.function.Consumer;

import maps.MapPicture;

/**
 * Stand-in for the AMap 3D map's AMap (not served): keeps the camera, lines and markers in a {@link MapPicture}
 * that its MapView draws; the location source is activated as the real map does when its location layer is on.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** What the map holds, for its view and for tests. */
    public final MapPicture picture = new MapPicture();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(picture);
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(new CameraPosition(new LatLng(picture.cameraLat, picture.cameraLng), picture.zoom, 0, 0));
        }
    }

    /**
     * durationMs is ignored in this stub: the camera jumps and the callback finishes before
     * returning, unlike the SDK, which animates over the duration.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * Empty in this stub, so the style and type do nothing, unlike the SDK, which applies them to
     * its location layer.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationType(int type) {
    }

    /** On, the source is activated and the fixes it reports move the position dot (the first one also the camera). */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (!enabled) {
            locationSource.deactivate();
            return;
        }
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                if (picture.myLocation == null) {
                    picture.moveTo(location.getLatitude(), location.getLongitude());
                }
                picture.myLocation = new double[]{location.getLatitude(), location.getLongitude()};
                view.invalidate();
            }
        });
    }

    public Polyline addPolyline(PolylineOptions options) {
        ArrayList<double[]> points = new ArrayList<>();
        for (LatLng p : options.getPoints()) {
            points.add(new double[]{p.latitude, p.longitude});
        }
        picture.addLine(points, options.getColor(), options.getWidth());
        view.invalidate();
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

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        picture.snapshot(view, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }
}
