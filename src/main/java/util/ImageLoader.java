/*
 * Opens the Uri through the content resolver and decodes it into a bitmap, closing the stream
 * afterwards.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 按 Uri 读出图片；读不出时为 null
 */
public class ImageLoader {

    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure to open or read the Uri ends here as null.
            return null;
        }
    }
}
