/*
 * Converts between JSON text and objects using one shared Gson instance for both directions.
 */
package app.util;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
