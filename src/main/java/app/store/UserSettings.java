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

    // ---- settings ----

    /** 登录令牌、手机系统版本与是否显示公众号入口（关于页面） */
    public String getToken() {
        return getPreferences().getString("token", "");
    }

    public int getSdkLevel() {
        return getPreferences().getInt("sdk_level", -1);
    }

    public boolean isShowWeixin() {
        return getPreferences().getBoolean("show_weixin", false);
    }

    /** 手环支持的表盘个数与通知类型（1-3），连接后由手环上报 */
    public int getThemeCount() {
        return getPreferences().getInt("theme_count", 0);
    }

    public int getNoticeType() {
        return getPreferences().getInt("notice_type", 0);
    }

    public void saveThemeAndNoticeType(int themeCount, int noticeType) {
        getPreferences().edit().putInt("theme_count", themeCount).putInt("notice_type", noticeType).apply();
    }

    /** 选中的表盘 */
    public int getThemeIndex() {
        return getPreferences().getInt("theme_index", 0);
    }

    public void setThemeIndex(int index) {
        getPreferences().edit().putInt("theme_index", index).apply();
    }

    /** 肤色（0-5） */
    public int getSkinColour() {
        return getPreferences().getInt("skin_colour", 0);
    }

    public void setSkinColour(int index) {
        getPreferences().edit().putInt("skin_colour", index).apply();
    }

    /** 各应用的通知开关 */
    public boolean isQqEnabled() {
        return getPreferences().getBoolean("notice_qq", false);
    }

    public void setQqEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_qq", on).apply();
    }

    public boolean isWechatEnabled() {
        return getPreferences().getBoolean("notice_wechat", false);
    }

    public void setWechatEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_wechat", on).apply();
    }

    public boolean isSmsEnabled() {
        return getPreferences().getBoolean("notice_sms", false);
    }

    public void setSmsEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_sms", on).apply();
    }

    public boolean isWhatsappEnabled() {
        return getPreferences().getBoolean("notice_whatsapp", false);
    }

    public void setWhatsappEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_whatsapp", on).apply();
    }

    public boolean isSkypeEnabled() {
        return getPreferences().getBoolean("notice_skype", false);
    }

    public void setSkypeEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_skype", on).apply();
    }

    public boolean isFacebookEnabled() {
        return getPreferences().getBoolean("notice_facebook", false);
    }

    public void setFacebookEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_facebook", on).apply();
    }

    public boolean isLinkedinEnabled() {
        return getPreferences().getBoolean("notice_linkedin", false);
    }

    public void setLinkedinEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_linkedin", on).apply();
    }

    public boolean isTwitterEnabled() {
        return getPreferences().getBoolean("notice_twitter", false);
    }

    public void setTwitterEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_twitter", on).apply();
    }

    public boolean isViberEnabled() {
        return getPreferences().getBoolean("notice_viber", false);
    }

    public void setViberEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_viber", on).apply();
    }

    public boolean isLineEnabled() {
        return getPreferences().getBoolean("notice_line", false);
    }

    public void setLineEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_line", on).apply();
    }

    public boolean isGmailEnabled() {
        return getPreferences().getBoolean("notice_gmail", false);
    }

    public void setGmailEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_gmail", on).apply();
    }

    public boolean isOutlookEnabled() {
        return getPreferences().getBoolean("notice_outlook", false);
    }

    public void setOutlookEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_outlook", on).apply();
    }

    public boolean isInstagramEnabled() {
        return getPreferences().getBoolean("notice_instagram", false);
    }

    public void setInstagramEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_instagram", on).apply();
    }

    public boolean isSnapchatEnabled() {
        return getPreferences().getBoolean("notice_snapchat", false);
    }

    public void setSnapchatEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_snapchat", on).apply();
    }

    public boolean isIosMailEnabled() {
        return getPreferences().getBoolean("notice_iosmail", false);
    }

    public void setIosMailEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_iosmail", on).apply();
    }

    public boolean isZaloEnabled() {
        return getPreferences().getBoolean("notice_zalo", false);
    }

    public void setZaloEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_zalo", on).apply();
    }

    public boolean isTelegramEnabled() {
        return getPreferences().getBoolean("notice_telegram", false);
    }

    public void setTelegramEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_telegram", on).apply();
    }

    public boolean isYoutubeEnabled() {
        return getPreferences().getBoolean("notice_youtube", false);
    }

    public void setYoutubeEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_youtube", on).apply();
    }

    public boolean isKakaoTalkEnabled() {
        return getPreferences().getBoolean("notice_kakaotalk", false);
    }

    public void setKakaoTalkEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_kakaotalk", on).apply();
    }

    public boolean isVkEnabled() {
        return getPreferences().getBoolean("notice_vk", false);
    }

    public void setVkEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_vk", on).apply();
    }

    public boolean isOkEnabled() {
        return getPreferences().getBoolean("notice_ok", false);
    }

    public void setOkEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_ok", on).apply();
    }

    public boolean isIcqEnabled() {
        return getPreferences().getBoolean("notice_icq", false);
    }

    public void setIcqEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_icq", on).apply();
    }

    public boolean isCallEnabled() {
        return getPreferences().getBoolean("notice_call", false);
    }

    public void setCallEnabled(boolean on) {
        getPreferences().edit().putBoolean("notice_call", on).apply();
    }

    // ---- home ----

    /** 首页标签：0 为测量页，其它为运动首页 */
    public int getHomeTab() {
        return getPreferences().getInt("home_tab", 1);
    }

    public void setUnitType(int unitType) {
        getPreferences().edit().putInt(KEY_UNIT_TYPE, unitType).apply();
    }

    /** 上次上报成功的 APP 信息（upds 的请求 JSON） */
    public String getUploadedAppInfo() {
        return getPreferences().getString("uploaded_app_info", "");
    }

    public void saveUploadedAppInfo(String info) {
        getPreferences().edit().putString("uploaded_app_info", info).apply();
    }

    /** 首页心率卡片：0 隐藏 */
    public int getHeartCardVisible() {
        return getPreferences().getInt("heart_card_visible", 1);
    }

    /** 今天同步到的睡眠："yyyy-MM-dd;分钟" */
    public String getSyncInfo() {
        return getPreferences().getString("sync_info", "");
    }

    public void saveSyncInfo(String info) {
        getPreferences().edit().putString("sync_info", info).apply();
    }

    public void setBraceletName(String name) {
        getPreferences().edit().putString("bracelet_name", name).apply();
    }
}
