/*
 * Stores the user's profile, goals, calibration, map choice, location, weather and login flags in
 * the private "app_preferences" file. Each getter reads one key with its own default, and each
 * setter writes it with apply. Some values live elsewhere: the mobile number and birthday go
 * through PrefsUtil, and the metric flag is the unit_type of UserSettings. Several methods are
 * aliases for one key, such as getHrvValue and getHrvIndex, or getStepGoal and getStepTarget.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.util.WatchUtils;
import util.PrefsUtil;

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

    /**
     * Fetched on each call; Android returns the same cached instance for one file name, so the
     * repeated lookup is cheap.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 身高（厘米），未设置时为 0 */
    public int getHeight() {
        return getPreferences().getInt(KEY_HEIGHT, 0);
    }

    /** 步数目标，未设置时为空 */
    public String getTargetSteps() {
        // Same key as getStepGoal, but this default is empty where that one is "8000".
        return getPreferences().getString("target_steps", "");
    }

    public void setTargetSteps(String steps) {
        // apply updates the in-memory values at once and writes to disk in the background, with no
        // success result.
        getPreferences().edit().putString("target_steps", steps).apply();
    }

    /** 睡眠目标（分钟），未设置时为空 */
    public String getSleepTarget() {
        return getPreferences().getString("sleep_target", "");
    }

    public void setSleepTarget(String minutes) {
        getPreferences().edit().putString("sleep_target", minutes).apply();
    }

    public void setHeight(int height) {
        getPreferences().edit().putInt(KEY_HEIGHT, height).apply();
    }

    /** 体重（公斤），未设置时为 0 */
    public int getWeight() {
        return getPreferences().getInt("weight", 0);
    }

    public void setWeight(int weight) {
        getPreferences().edit().putInt("weight", weight).apply();
    }

    // ---- 健康：血压校准、健康值 ----

    private static final String KEY_CALIBRATION_HEART = "calibration_heart";
    private static final String KEY_CALIBRATION_SYSTOLIC = "calibration_systolic";
    private static final String KEY_CALIBRATION_DIASTOLIC = "calibration_diastolic";
    /** 0 未校准（不能测量），1 已校准 */
    private static final String KEY_CALIBRATED = "calibrated";
    private static final String KEY_HEALTH_VALUE = "health_value";
    private static final String KEY_SHOW_HEALTHY_PROMPT = "show_healthy_prompt";

    public int getCalibrationHeart() {
        // Before any calibration is stored, heart, systolic and diastolic read as 70, 120 and 70.
        return getPreferences().getInt(KEY_CALIBRATION_HEART, 70);
    }

    public void setCalibrationHeart(int heart) {
        getPreferences().edit().putInt(KEY_CALIBRATION_HEART, heart).apply();
    }

    public int getCalibrationSystolic() {
        return getPreferences().getInt(KEY_CALIBRATION_SYSTOLIC, 120);
    }

    public void setCalibrationSystolic(int systolic) {
        getPreferences().edit().putInt(KEY_CALIBRATION_SYSTOLIC, systolic).apply();
    }

    public int getCalibrationDiastolic() {
        return getPreferences().getInt(KEY_CALIBRATION_DIASTOLIC, 70);
    }

    public void setCalibrationDiastolic(int diastolic) {
        getPreferences().edit().putInt(KEY_CALIBRATION_DIASTOLIC, diastolic).apply();
    }

    public int getCalibrationFlag() {
        // Default 0, so a new install counts as not calibrated.
        return getPreferences().getInt(KEY_CALIBRATED, 0);
    }

    public void setCalibrated(int calibrated) {
        getPreferences().edit().putInt(KEY_CALIBRATED, calibrated).apply();
    }

    /** 最近一次测量算出的健康值（1..100，0 为无） */
    public int getHrvValue() {
        return getPreferences().getInt(KEY_HEALTH_VALUE, 0);
    }

    public int getHrvIndex() {
        // Alias reading the same key as getHrvValue.
        return getHrvValue();
    }

    public void setHealthValue(int value) {
        // Writes the key that getHrvValue and getHrvIndex read; no range check is done here.
        getPreferences().edit().putInt(KEY_HEALTH_VALUE, value).apply();
    }

    public void setShowHealthyPrompt(boolean show) {
        getPreferences().edit().putBoolean(KEY_SHOW_HEALTHY_PROMPT, show).apply();
    }

    /** 按保存的生日（yyyy-M-d）算出的周岁，未设置时为 0 */
    public int getAge() {
        // Birthday parts are split on '-' or '.'; fewer than three parts, including the empty
        // default, give 0, and a part that is not a number makes parseInt throw
        // NumberFormatException.
        String[] birthday = PrefsUtil.getString(context, "birthday", "").split("[-.]");
        if (birthday.length < 3) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - Integer.parseInt(birthday[0]);
        // Month and day packed as month*100+day, e.g. 3 and 10 become 310; against a birthday of
        // 6-15 (615) it is smaller, so the birthday hasn't come this year and one is taken off the
        // year difference. On the birthday itself the two values are equal and the full difference
        // is kept.
        int monthDay = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
        return monthDay < Integer.parseInt(birthday[1]) * 100 + Integer.parseInt(birthday[2]) ? age - 1 : age;
    }

    // ---- 运动、睡眠记录 ----
    private static final String KEY_TARGET_STEPS = "target_steps";

    /** 目标步数，未设置时为首页的默认值 8000 */
    public String getStepGoal() {
        // Default "8000"; getStepTarget is an alias.
        return getPreferences().getString(KEY_TARGET_STEPS, "8000");
    }

    public String getStepTarget() {
        return getStepGoal();
    }

    /** 测试页面设备信息对话框取消时关闭 */
    public void setEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("enabled", enabled).apply();
    }

    /** 登录的手机号（PrefsUtil "mobile"） */
    public String getMobile() {
        // Kept through PrefsUtil rather than this file, so setMobile uses the same helper to
        // match.
        return PrefsUtil.getString(context, "mobile", "");
    }

    /** 用户协议与隐私政策是否已同意（CheckAgreementActivity 写入，启动页读取） */
    public boolean isAgreementAccepted() {
        return getPreferences().getBoolean("agreement_accepted", false);
    }

    public void setAgreementAccepted(boolean accepted) {
        getPreferences().edit().putBoolean("agreement_accepted", accepted).apply();
    }

    public boolean isLoggedIn() {
        return getPreferences().getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        getPreferences().edit().putBoolean("logged_in", loggedIn).apply();
    }

    /** 佩戴方式：0 左手，1 右手 */
    public void setWearWay(int wearWay) {
        getPreferences().edit().putInt("wear_way", wearWay).apply();
    }

    public void setMobile(String mobile) {
        PrefsUtil.putString(context, "mobile", mobile);
    }

    private static final String KEY_GOOGLE_MAP = "google_map";

    /** 地图选择：true 为谷歌地图，false 为高德地图 */
    public boolean isGoogleMap() {
        // Default false; read directly it ignores whether the user ever chose, unlike
        // usesGoogleMap.
        return getPreferences().getBoolean(KEY_GOOGLE_MAP, false);
    }

    public void setGoogleMap(boolean google) {
        getPreferences().edit().putBoolean(KEY_GOOGLE_MAP, google).apply();
    }

    /** 实际用的地图：选过地图按选择，否则中文区域用高德、其它区域用谷歌 */
    public boolean usesGoogleMap() {
        // Once the user has chosen, the stored choice wins; before that,
        // WatchUtils.isChineseLocale being true gives false (Gaode) and otherwise true (Google).
        return isMapChosen() ? isGoogleMap() : !WatchUtils.isChineseLocale(context);
    }

    /** 定位得到的城市与经纬度（天气请求用） */
    public String getCity() {
        // Each location value is kept as a string and is empty until saved.
        return getPreferences().getString("city", "");
    }

    public void saveCity(String city) {
        getPreferences().edit().putString("city", city).apply();
    }

    public String getLatitude() {
        return getPreferences().getString("latitude", "");
    }

    public void saveLatitude(String latitude) {
        getPreferences().edit().putString("latitude", latitude).apply();
    }

    public String getLongitude() {
        return getPreferences().getString("longitude", "");
    }

    public void saveLongitude(String longitude) {
        getPreferences().edit().putString("longitude", longitude).apply();
    }

    /** 当天天气（queryWeatherByArea 的整个回复），未获取时为空 */
    public String getWeatherData() {
        return getPreferences().getString("weather_data", "");
    }

    public void saveWeatherData(String reply) {
        // Stores the whole reply text as given.
        getPreferences().edit().putString("weather_data", reply).apply();
    }

    /** 天气预报（queryWeatherForecast 的整个回复），WeatherBean.getHisData 读取 */
    public String getHistoryWeather() {
        return getPreferences().getString("history_weather", "");
    }

    public void saveHistoryWeather(String reply) {
        getPreferences().edit().putString("history_weather", reply).apply();
    }

    /** 上次把天气写入手环的时间（毫秒） */
    public long getLastWeatherTime() {
        // Default 0 when weather was never written.
        return getPreferences().getLong("weather_time", 0);
    }

    public void saveWeatherTime(long millis) {
        getPreferences().edit().putLong("weather_time", millis).apply();
    }

    /** 用户是否选过地图（未选时按区域决定，见 usesGoogleMap） */
    public boolean isMapChosen() {
        // Default false, so usesGoogleMap follows the locale until setMapChosen(true).
        return getPreferences().getBoolean("map_chosen", false);
    }

    public void setMapChosen(boolean chosen) {
        getPreferences().edit().putBoolean("map_chosen", chosen).apply();
    }

    public void setTodaySteps(int steps) {
        getPreferences().edit().putInt("today_steps", steps).apply();
    }

    /** 上次提示 APP 更新的时间（DateUtils.getCurrentTime 的格式） */
    public String getLastVersionCheckTime() {
        return getPreferences().getString("version_check_time", "");
    }

    public void setLastVersionCheckTime(String time) {
        getPreferences().edit().putString("version_check_time", time).apply();
    }

    /** 公制/英制：与距离单位是同一个设置（UserSettings 的 unit_type，1 公制） */
    public boolean isMetric() {
        // Reads unit_type from the separate "user_settings" file, where the default 1 makes this
        // true when unset.
        return new UserSettings(context).getUnitType() == 1;
    }

    public void setMetric(boolean metric) {
        // true stores 1 and false stores 0.
        new UserSettings(context).setUnitType(metric ? 1 : 0);
    }

    /** 血压等级 0-4（首次设置时选择），未设置时为 -1 */
    public int getBpGrade() {
        // -1 tells that no level was ever chosen.
        return getPreferences().getInt("bp_level", -1);
    }

    public void setBloodPressureLevel(int level) {
        getPreferences().edit().putInt("bp_level", level).apply();
    }

    /** 同 setCalibrationSystolic / setCalibrationDiastolic */
    public void setSystolic(int systolic) {
        // Both write the calibration keys, so getCalibrationSystolic and getCalibrationDiastolic
        // return these values.
        setCalibrationSystolic(systolic);
    }

    public void setDiastolic(int diastolic) {
        setCalibrationDiastolic(diastolic);
    }

    /** 英制选择后换算成的公斤数，同 setWeight */
    public void setConvertedWeight(int kg) {
        setWeight(kg);
    }

    public void setThirdPartyLogin(boolean thirdParty) {
        getPreferences().edit().putBoolean("third_party_login", thirdParty).apply();
    }

    public int getWearWay() {
        // Default 0, the left hand per setWearWay.
        return getPreferences().getInt("wear_way", 0);
    }
}
