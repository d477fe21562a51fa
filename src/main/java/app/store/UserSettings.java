/*
 * Stores bracelet-related settings in the private "user_settings" file: version and feature values
 * reported after connection, the bound MAC and name, dial and skin choices, units, and one on/off
 * switch per notification app. Notification switches reach their keys by using a CommandBuilder
 * type constant as an index into NOTICE_KEYS. The raw capability bytes from the device-info reply
 * are kept as one ISO-8859-1 string, and each flag getter reads the byte at its offset, yielding 0
 * for any byte that was never saved.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrenia.yxdwatch.service.CommandBuilder;

/**
 * 手环相关设置的本地存储（固件版本等由手环连接后写入）
 */
public class UserSettings {

    /**
     * A file separate from the "app_preferences" file of AppPreferences; AppPreferences.isMetric
     * reads unit_type from here.
     */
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
        // Version values read 0 until saveDeviceInfo runs.
        return getPreferences().getInt(KEY_SOFTWARE_VERSION, 0);
    }

    public int getHardwareVersion() {
        return getPreferences().getInt(KEY_HARDWARE_VERSION, 0);
    }

    /** 计步距离算法：1 为算法2，其它为算法1 */
    public int getAlgorithmType() {
        // Default 0, so the first distance algorithm is used until the device reports otherwise.
        return getPreferences().getInt(KEY_ALGORITHM_TYPE, 0);
    }

    public int getPushType() {
        // Default 0 before the device reports its push type.
        return getPreferences().getInt(KEY_PUSH_TYPE, 0);
    }

    public boolean isWeatherSupported() {
        // false until saveDeviceInfo reports weather support.
        return getPreferences().getBoolean(KEY_WEATHER_SUPPORTED, false);
    }

    /** 手环连接后上报的版本与功能 */
    public void saveDeviceInfo(int hardwareVersion, int softwareVersion, int algorithmType, int pushType,
            boolean weatherSupported) {
        // One editor for all five values, so they are applied together rather than key by key.
        getPreferences().edit().putInt(KEY_HARDWARE_VERSION, hardwareVersion)
                .putInt(KEY_SOFTWARE_VERSION, softwareVersion).putInt(KEY_ALGORITHM_TYPE, algorithmType)
                .putInt(KEY_PUSH_TYPE, pushType).putBoolean(KEY_WEATHER_SUPPORTED, weatherSupported).apply();
    }

    /** 已绑定手环的 MAC 地址 */
    public String getBraceletMac() {
        // Empty until setBraceletMac stores the bound device.
        return getPreferences().getString(KEY_BRACELET_MAC, "");
    }

    public void setBraceletMac(String mac) {
        getPreferences().edit().putString(KEY_BRACELET_MAC, mac).apply();
    }

    // ---- 运动、睡眠记录 ----
    private static final String KEY_UNIT_TYPE = "unit_type";

    /** 距离单位：1 为公里，0 为英里 */
    public int getUnitType() {
        // Default 1, kilometres, when never set; getDistanceUnit and getUnit are aliases.
        return getPreferences().getInt(KEY_UNIT_TYPE, 1);
    }

    public int getDistanceUnit() {
        return getUnitType();
    }

    public int getUnit() {
        return getUnitType();
    }

    /** 登录令牌、手机系统版本与是否显示公众号入口（关于页面） */
    public String getToken() {
        return getPreferences().getString("token", "");
    }

    public int getSdkLevel() {
        // -1 when never stored.
        return getPreferences().getInt("sdk_level", -1);
    }

    public boolean isShowWeixin() {
        return getPreferences().getBoolean("show_weixin", false);
    }

    /** 手环支持的表盘个数与通知类型（1-3），连接后由手环上报 */
    public int getThemeCount() {
        // 0 until the bracelet reports its count.
        return getPreferences().getInt("theme_count", 0);
    }

    public int getNoticeType() {
        return getPreferences().getInt("notice_type", 0);
    }

    public void saveThemeAndNoticeType(int themeCount, int noticeType) {
        // Both values go in one edit so they change together.
        getPreferences().edit().putInt("theme_count", themeCount).putInt("notice_type", noticeType).apply();
    }

    /** 选中的表盘 */
    public int getThemeIndex() {
        // Default 0, the first dial.
        return getPreferences().getInt("theme_index", 0);
    }

    public void setThemeIndex(int index) {
        getPreferences().edit().putInt("theme_index", index).apply();
    }

    /** 肤色（0-5） */
    public int getSkinColour() {
        // Default 0, the first colour; the 0-5 range is not enforced here.
        return getPreferences().getInt("skin_colour", 0);
    }

    public void setSkinColour(int index) {
        getPreferences().edit().putInt("skin_colour", index).apply();
    }

    /** 各应用的通知开关，下标为 CommandBuilder 的通知类型 */
    private static final String[] NOTICE_KEYS = {"notice_call", "notice_qq", "notice_wechat", "notice_sms",
            "notice_skype", "notice_whatsapp", "notice_facebook", "notice_linkedin", "notice_twitter", "notice_viber",
            "notice_line", "notice_gmail", "notice_outlook", "notice_instagram", "notice_snapchat", "notice_iosmail",
            "notice_zalo", "notice_telegram", "notice_youtube", "notice_kakaotalk", "notice_vk", "notice_ok", "notice_icq"};

    /**
     * NOTICE_KEYS has 23 entries, so type must be 0 to 22 or the lookup throws
     * ArrayIndexOutOfBoundsException; each CommandBuilder constant must equal its app's position
     * in the array for the right key to be used. Unset switches read false.
     */
    public boolean isNoticeEnabled(int type) {
        return getPreferences().getBoolean(NOTICE_KEYS[type], false);
    }

    /**
     * Private: callers change a switch only through the named setters below.
     */
    private void setNoticeEnabled(int type, boolean on) {
        getPreferences().edit().putBoolean(NOTICE_KEYS[type], on).apply();
    }

    /**
     * Each is/set pair below differs only in the CommandBuilder constant it passes, e.g. the QQ
     * pair reaches "notice_qq" when NOTIFY_QQ is 1.
     */
    public boolean isQqEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_QQ);
    }

    public void setQqEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_QQ, on);
    }

    public boolean isWechatEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_WECHAT);
    }

    public void setWechatEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_WECHAT, on);
    }

    public boolean isSmsEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_SMS);
    }

    public void setSmsEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_SMS, on);
    }

    public boolean isWhatsappEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_WHATSAPP);
    }

    public void setWhatsappEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_WHATSAPP, on);
    }

    public boolean isSkypeEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_SKYPE);
    }

    public void setSkypeEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_SKYPE, on);
    }

    public boolean isFacebookEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_FACEBOOK);
    }

    public void setFacebookEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_FACEBOOK, on);
    }

    public boolean isLinkedinEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_LINKEDIN);
    }

    public void setLinkedinEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_LINKEDIN, on);
    }

    public boolean isTwitterEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_TWITTER);
    }

    public void setTwitterEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_TWITTER, on);
    }

    public boolean isViberEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_VIBER);
    }

    public void setViberEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_VIBER, on);
    }

    public boolean isLineEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_LINE);
    }

    public void setLineEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_LINE, on);
    }

    public boolean isGmailEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_GMAIL);
    }

    public void setGmailEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_GMAIL, on);
    }

    public boolean isOutlookEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_OUTLOOK);
    }

    public void setOutlookEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_OUTLOOK, on);
    }

    public boolean isInstagramEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_INSTAGRAM);
    }

    public void setInstagramEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_INSTAGRAM, on);
    }

    public boolean isSnapchatEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_SNAPCHAT);
    }

    public void setSnapchatEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_SNAPCHAT, on);
    }

    public boolean isIosMailEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_IOS_MAIL);
    }

    public void setIosMailEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_IOS_MAIL, on);
    }

    public boolean isZaloEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_ZALO);
    }

    public void setZaloEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_ZALO, on);
    }

    public boolean isTelegramEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_TELEGRAM);
    }

    public void setTelegramEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_TELEGRAM, on);
    }

    public boolean isYoutubeEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_YOUTUBE);
    }

    public void setYoutubeEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_YOUTUBE, on);
    }

    public boolean isKakaoTalkEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_KAKAO);
    }

    public void setKakaoTalkEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_KAKAO, on);
    }

    public boolean isVkEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_VK);
    }

    public void setVkEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_VK, on);
    }

    public boolean isOkEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_OK);
    }

    public void setOkEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_OK, on);
    }

    public boolean isIcqEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_ICQ);
    }

    public void setIcqEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_ICQ, on);
    }

    /**
     * Calls take the first slot, "notice_call", so NOTIFY_CALL has to be 0 to reach it.
     */
    public boolean isCallEnabled() {
        return isNoticeEnabled(CommandBuilder.NOTIFY_CALL);
    }

    public void setCallEnabled(boolean on) {
        setNoticeEnabled(CommandBuilder.NOTIFY_CALL, on);
    }

    /**
     * 手环设备信息回复中的功能位（CommandBuilder 的设备信息格式，第 10 个数据字节起）：
     * 0 ECG 频率、1 PPG 频率、2 心电、3 血压（0 为支持）、4 心率、5 心率模式、6 微信运动标志位、7 亮度设置、
     * 8 屏保、9 屏保字库、10-17 屏幕宽高与时间宽高（各 2 字节）、18 屏幕类型、19 竖向扫描、20 生理周期、
     * 21 离线数据、22 离线数据类型、23 睡眠时间段、24 勿扰时间段、25 心率间隔、26 PPG 校准、27 目标距离、
     * 28 卡路里、29 温度单位、30 闹钟有效、31 表盘传输、32 表盘传输版本、33 音乐控制、34 蓝牙平台、
     * 35 音频传输、36 音频版本，其后为版本全称（ASCII）
     */
    public void saveCapabilities(int deviceVersion, byte[] capabilities) {
        // ISO-8859-1 turns each byte into one char of the same unsigned value, 0 to 255, so the
        // string length equals the byte count and charAt gives the byte back; e.g. byte 0xC8, -56
        // as a Java byte, is stored as char 200.
        getPreferences().edit().putInt("device_version", deviceVersion)
                .putString("capabilities", new String(capabilities, java.nio.charset.StandardCharsets.ISO_8859_1)).apply();
    }

    private int capability(int index) {
        String capabilities = getPreferences().getString("capabilities", "");
        // Any index past the end, and every index before the first save, reads 0; so every has*
        // and is* getter is false then, while getFlagBit is true.
        return index < capabilities.length() ? capabilities.charAt(index) : 0;
    }

    private int capability16(int index) {
        // Two bytes, high first: values 1 and 64 at index and index+1 give 1*256+64 = 320.
        return (capability(index) << 8) | capability(index + 1);
    }

    /**
     * Stored with the capability string by saveCapabilities; 0 before it runs.
     */
    public int getDeviceVersion() { return getPreferences().getInt("device_version", 0); }

    public String getFullVersionName() {
        String capabilities = getPreferences().getString("capabilities", "");
        // The flags use offsets 0 to 36; the name starts at 37 and needs more than 37 chars
        // stored, else it is empty.
        return capabilities.length() > 37 ? capabilities.substring(37) : "";
    }

    /**
     * The int getters return the byte as stored, 0 to 255, without interpreting it.
     */
    public int getEcgFrequencyFlag() { return capability(0); }

    public int getPpgFrequencyFlag() { return capability(1); }

    public int getEcgEnabled() { return capability(2); }

    public int getBloodPressureFlag() { return capability(3); }

    public int getHeartRateFlag() { return capability(4); }

    public int getHeartRateMode() { return capability(5); }

    /** 微信运动标志位为 0 时为 true */
    public boolean getFlagBit() { return capability(6) == 0; }

    /**
     * Boolean getters require exactly 1; 0, 2 or any other value reads false.
     */
    public boolean hasBrightnessSetting() { return capability(7) == 1; }

    public int getScreenSaverFlag() { return capability(8); }

    public int getScreenSaverFontFlag() { return capability(9); }

    /**
     * Width, height, time width and time height each take two bytes: 10-11, 12-13, 14-15 and
     * 16-17.
     */
    public int getScreenWidth() { return capability16(10); }

    public int getScreenHeight() { return capability16(12); }

    public int getTimeWidth() { return capability16(14); }

    public int getTimeHeight() { return capability16(16); }

    public int getScreenType() { return capability(18); }

    public boolean isVerticalScan() { return capability(19) == 1; }

    public boolean hasPeriodReminder() { return capability(20) == 1; }

    public boolean hasOfflineData() { return capability(21) == 1; }

    public int getOfflineDataType() { return capability(22); }

    public boolean hasSleepInterval() { return capability(23) == 1; }

    public boolean hasDndInterval() { return capability(24) == 1; }

    public boolean hasHeartInterval() { return capability(25) == 1; }

    public boolean hasPpgCalibration() { return capability(26) == 1; }

    public boolean hasTargetDistance() { return capability(27) == 1; }

    public boolean hasCalories() { return capability(28) == 1; }

    public boolean hasTempUnitSetting() { return capability(29) == 1; }

    public boolean isAlarmValid() { return capability(30) == 1; }

    public boolean hasDialSync() { return capability(31) == 1; }

    public int getDialSyncVersion() { return capability(32); }

    public boolean hasMusicControl() { return capability(33) == 1; }

    public int getBleBoard() { return capability(34); }

    public boolean hasAudioTransfer() { return capability(35) == 1; }

    public int getAudioVersion() { return capability(36); }

    /**
     * Alias for getNoticeType.
     */
    public int getNotifyType() { return getNoticeType(); }

    /** 首页标签：0 为测量页，其它为运动首页 */
    public int getHomeTab() {
        // Default 1, so the sports home page shows unless 0 is stored.
        return getPreferences().getInt("home_tab", 1);
    }

    public void setUnitType(int unitType) {
        // Also the setter behind AppPreferences.setMetric, which stores 1 for metric and 0
        // otherwise.
        getPreferences().edit().putInt(KEY_UNIT_TYPE, unitType).apply();
    }

    /** 上次上报成功的 APP 信息（upds 的请求 JSON） */
    public String getUploadedAppInfo() {
        // Empty until saveUploadedAppInfo is first called.
        return getPreferences().getString("uploaded_app_info", "");
    }

    public void saveUploadedAppInfo(String info) {
        getPreferences().edit().putString("uploaded_app_info", info).apply();
    }

    /** 首页心率卡片：0 隐藏 */
    public int getHeartCardVisible() {
        // Default 1, so the card shows unless 0 is stored.
        return getPreferences().getInt("heart_card_visible", 1);
    }

    /** 今天同步到的睡眠："yyyy-MM-dd;分钟" */
    public String getSyncInfo() {
        // Empty until saveSyncInfo stores a value.
        return getPreferences().getString("sync_info", "");
    }

    public void saveSyncInfo(String info) {
        getPreferences().edit().putString("sync_info", info).apply();
    }

    public void setBraceletName(String name) {
        getPreferences().edit().putString("bracelet_name", name).apply();
    }
}
