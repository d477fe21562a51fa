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
    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_WEATHER_SUPPORTED = "weather_supported";
    private static final String KEY_BRACELET_MAC = "bracelet_mac";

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

    public int getPushType() {
        return getPreferences().getInt(KEY_PUSH_TYPE, 0);
    }

    public boolean isWeatherSupported() {
        return getPreferences().getBoolean(KEY_WEATHER_SUPPORTED, false);
    }

    /** 手环连接后上报的版本与功能 */
    public void saveDeviceInfo(int hardwareVersion, int softwareVersion, int algorithmType, int pushType,
            boolean weatherSupported) {
        getPreferences().edit().putInt(KEY_HARDWARE_VERSION, hardwareVersion)
                .putInt(KEY_SOFTWARE_VERSION, softwareVersion).putInt(KEY_ALGORITHM_TYPE, algorithmType)
                .putInt(KEY_PUSH_TYPE, pushType).putBoolean(KEY_WEATHER_SUPPORTED, weatherSupported).apply();
    }

    /** 已绑定手环的 MAC 地址 */
    public String getBraceletMac() {
        return getPreferences().getString(KEY_BRACELET_MAC, "");
    }

    public void setBraceletMac(String mac) {
        getPreferences().edit().putString(KEY_BRACELET_MAC, mac).apply();
    }

    // ---- 运动、睡眠记录 ----
    private static final String KEY_UNIT_TYPE = "unit_type";

    /** 距离单位：1 为公里，0 为英里 */
    public int getUnitType() {
        return getPreferences().getInt(KEY_UNIT_TYPE, 1);
    }

    public int getDistanceUnit() {
        return getUnitType();
    }

    public int getUnit() {
        return getUnitType();
    }
}
