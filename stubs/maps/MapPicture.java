package maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shared by the map stand-ins (AMap 3D map and Google Maps, neither served): keeps what a screen hands its map
 * (camera, lines, markers, the user's position) so a test can read it, and draws it plainly: lines and dots on a
 * blank background, around the camera, or fitted to the bounds the camera was last moved to.
 */
public class MapPicture {
    public double cameraLat, cameraLng;
    public float zoom = 10;
    /** south, west, north, east and the padding left, right, top, bottom, while the camera is fitted to bounds */
    public double[] bounds;
    public final List<List<double[]>> lines = new ArrayList<>();
    public final List<Integer> lineColors = new ArrayList<>();
    public final List<Float> lineWidths = new ArrayList<>();
    public final List<double[]> markers = new ArrayList<>();
    public final List<Integer> markerIcons = new ArrayList<>();
    public double[] myLocation;

    public void moveTo(double lat, double lng) {
        cameraLat = lat;
        cameraLng = lng;
        bounds = null;
    }

    public void addLine(List<double[]> points, int color, float width) {
        lines.add(points);
        lineColors.add(color);
        lineWidths.add(width);
    }

    public void addMarker(double lat, double lng, int icon) {
        markers.add(new double[]{lat, lng});
        markerIcons.add(icon);
    }

    public void clear() {
        lines.clear();
        lineColors.clear();
        lineWidths.clear();
        markers.clear();
        markerIcons.clear();
    }

    /** Draws the map at the view's size and hands it over on the next loop, as the real maps do once drawn. */
    public void snapshot(View view, final Consumer<Bitmap> receiver) {
        final Bitmap bitmap = picture(view.getContext(), view.getWidth(), view.getHeight());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.accept(bitmap);
            }
        });
    }

    public Bitmap picture(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 480, height > 0 ? height : 480, Bitmap.Config.ARGB_8888);
        draw(context, new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    public void draw(Context context, Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(238, 238, 232));
        double lat = cameraLat, lng = cameraLng, cos = Math.cos(Math.toRadians(lat));
        double metresPerPixel = 156543.03 * cos / Math.pow(2, zoom);
        if (bounds != null) {
            lat = (bounds[0] + bounds[2]) / 2;
            lng = (bounds[1] + bounds[3]) / 2;
            cos = Math.cos(Math.toRadians(lat));
            double w = Math.max(1, width - bounds[4] - bounds[5]), h = Math.max(1, height - bounds[6] - bounds[7]);
            metresPerPixel = Math.max(0.1, Math.max((bounds[3] - bounds[1]) * cos * 111320 / w, (bounds[2] - bounds[0]) * 110540 / h));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(lineColors.get(i));
            paint.setStrokeWidth(lineWidths.get(i));
            float[] last = null;
            for (double[] p : lines.get(i)) {
                float[] xy = project(p, lat, lng, cos, metresPerPixel, width, height);
                if (last != null) {
                    canvas.drawLine(last[0], last[1], xy[0], xy[1], paint);
                }
                last = xy;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < markers.size(); i++) {
            float[] xy = project(markers.get(i), lat, lng, cos, metresPerPixel, width, height);
            Drawable icon = markerIcons.get(i) == 0 ? null : ContextCompat.getDrawable(context, markerIcons.get(i));
            if (icon != null) {
                icon.setBounds((int) xy[0] - 12, (int) xy[1] - 24, (int) xy[0] + 12, (int) xy[1]);
                icon.draw(canvas);
            } else {
                // A marker without an icon is drawn as a dark grey dot here, while Google Maps
                // draws its default pin.
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(xy[0], xy[1], 8, paint);
            }
        }
        if (myLocation != null) {
            float[] xy = project(myLocation, lat, lng, cos, metresPerPixel, width, height);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(xy[0], xy[1], 7, paint);
        }
    }

    /**
     * Points are placed on a flat metres-per-degree scale around the centre, not by the Mercator
     * projection both real maps use, so lines far from the centre land a little off where a real
     * map would draw them.
     */
    private static float[] project(double[] p, double lat, double lng, double cos, double metresPerPixel, int width, int height) {
        return new float[]{(float) (width / 2.0 + (p[1] - lng) * cos * 111320 / metresPerPixel),
                (float) (height / 2.0 - (p[0] - lat) * 110540 / metresPerPixel)};
    }
}
