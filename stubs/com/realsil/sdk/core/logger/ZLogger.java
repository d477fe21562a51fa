/* Stand-in for the Realsil SDK's logger (com.realsil.sdk, not served): writes to android.util.Log. */
package com.realsil.sdk.core.logger;

import android.util.Log;

public class ZLogger {

    private static final String TAG = "ZLogger";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(boolean enabled, String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
