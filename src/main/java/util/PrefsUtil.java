/*
 * Stores string user settings in one private SharedPreferences file. A value saved under the key
 * "password" is replaced by its SHA-256 digest before it is written. Reads return the stored text
 * unchanged, so a password read back is the digest and has to be compared with digest(input).
 */
package util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用户信息的本地存储（uid、昵称、密码摘要等字符串）
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "user_info";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        if ("password".equals(key)) {
            // save and put both route through here, so every write path digests the password.
            value = digest(value); // 密码只存摘要，不存明文
        }
        // apply writes to disk asynchronously, but the next read already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** 密码的 SHA-256 摘要（Base64）；空密码仍为空，即没有密码 */
    public static String digest(String password) {
        if (password == null || password.isEmpty()) {
            return password;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the 44-character result of the 32-byte hash on one line.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        // Removes every key in this file, including the uid and the password digest.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
