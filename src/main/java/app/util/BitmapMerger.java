/*
 * Stacks two bitmaps vertically on a white canvas and returns the result as one new ARGB_8888
 * image.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 位图合并：分享时把地图截图和数据视图拼成一张图
 */
public class BitmapMerger {

    /** first 在上，second 在其下方，(left, top) 为 second 相对该位置的偏移 */
    public static Bitmap mergeBitmaps(Context context, Bitmap first, Bitmap second, int left, int top) {
        // The width covers whichever is wider, the first image or the shifted second. The height
        // adds both heights plus the gap. For example, a 1080x800 first image and a 1000x400
        // second at left 40, top 20 give a 1080x1220 result.
        Bitmap result = Bitmap.createBitmap(Math.max(first.getWidth(), second.getWidth() + left),
                first.getHeight() + top + second.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, left, first.getHeight() + top, null);
        return result;
    }
}
