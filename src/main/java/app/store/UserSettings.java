package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手环相关设置的本地存储（固件版本等由手环连接后写入）
 */
public class UserSettings {

    private static final String PREFS_NAME = "user_settings";
    private static final String KEY_SOFTWARE_VERSION = "software_version";
    private static final String KEY_HARDWARE_VERSION = "hardware_version";
    private static final String KEY_ALGORITHM_TYPE = "algorithm_type";

    private final Context context;

    public UserSettings(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getSoftwareVersion() {
        return getPreferences().getInt(KEY_SOFTWARE_VERSION, 0);
    }

    public int getHardwareVersion() {
        return getPreferences().getInt(KEY_HARDWARE_VERSION, 0);
    }

    /** 计步距离算法：1 为算法2，其它为算法1 */
    public int getAlgorithmType() {
        return getPreferences().getInt(KEY_ALGORITHM_TYPE, 0);
    }
}
