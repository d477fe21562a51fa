package util;

import android.content.Context;

/**
 * 用户信息的本地存储（uid、昵称、密码等字符串）
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "user_info";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** 同 putString */
    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** 同 getString */
    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    /** 注销时清空 */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
