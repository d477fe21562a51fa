/*
 * Converts dp to pixels using the system screen density, rounding to nearest.
 */
package util;

import android.content.res.Resources;

public class DimenUtil {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
