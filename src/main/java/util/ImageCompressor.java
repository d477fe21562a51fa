/*
 * Re-encodes image bytes for upload, and falls back to the input when decoding fails.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 头像上传前压缩：重新编码为 JPEG（质量 80）；读不出图片时原样返回
 */
public class ImageCompressor {

    public static byte[] compress(byte[] bytes) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            // A null input yields an empty array, so callers always get non-null bytes back.
            return bytes == null ? new byte[0] : bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
