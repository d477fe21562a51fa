package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户资料与应用设置的本地存储
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_HEIGHT = "height";

    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 身高（厘米），未设置时为 0 */
    public int getHeight() {
        return getPreferences().getInt(KEY_HEIGHT, 0);
    }
}
