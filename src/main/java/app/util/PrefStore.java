/*
 * Wraps one private SharedPreferences file, opened by name, for reading and writing ints.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称打开的一组整数设置（如提醒设置 "ntf_usp"）
 */
public class PrefStore {

    private final SharedPreferences preferences;

    public PrefStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but getInt sees the new value at once.
        preferences.edit().putInt(key, value).apply();
    }
}
