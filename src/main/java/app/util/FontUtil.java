/*
 * Hands out one condensed sans-serif Typeface for numeric text, built from a system font family
 * name rather than a bundled file. It is created on the first request and kept in a static field.
 * Every getter returns that same instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 数字显示用字体。应用没有自带字体文件，统一使用系统的窄体无衬线字体。
 */
public class FontUtil {

    /**
     * Cached after the first call, so later calls return the same object.
     */
    private static Typeface numberTypeface;

    public static Typeface getNumberTypeface(Context context) {
        if (numberTypeface == null) {
            numberTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }
        return numberTypeface;
    }

    /**
     * This and the getters below all return the same cached Typeface.
     */
    public static Typeface getTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface loadTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface getPrimaryTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface getSecondaryTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface getStepsTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface getLikesTypeface(Context context) { return getNumberTypeface(context); }

    public static Typeface getPercentTypeface(Context context) { return getNumberTypeface(context); }
}
