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

    // ---- 运动、睡眠记录 ----
    private static final String KEY_TARGET_STEPS = "target_steps";
    private static final String KEY_SLEEP_TARGET = "sleep_target";

    /** 目标步数，未设置时为首页的默认值 8000 */
    public String getStepGoal() {
        return getPreferences().getString(KEY_TARGET_STEPS, "8000");
    }

    public String getStepTarget() {
        return getStepGoal();
    }

    /** 睡眠目标（分钟），未设置时为空 */
    public String getSleepTarget() {
        return getPreferences().getString(KEY_SLEEP_TARGET, "");
    }
}
