/*
 * Builds the byte arrays the phone writes to the watch, and holds the step-distance formulas.
 * Every builder ends in the public packet method, which puts the command code and a one-byte data
 * length in front of the payload. The private overload packs a type byte and a big-endian 16-bit
 * value, and the goal setters use it. All methods are static and share no mutable state, so calls
 * need no particular order. Values are cast to byte without range checks, so anything outside one
 * byte is cut to its low eight bits.
 */
package com.melrenia.yxdwatch.service;

import com.melrenia.yxdwatch.bean.AlarmClockItem;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

/**
 * 手环指令与计步距离算法
 *
 * 每条指令（手机写给手环）和每条回复（手环通知手机）都是同一格式：
 * [指令码, 数据长度, 数据...]；手环的回复指令码为请求指令码 | 0x80。
 * BleService 解析回复，手环模拟（stubs/watch）按同一格式应答。
 */
public class CommandBuilder {

    /**
     * Command codes, each sent as the first byte of a packet. Per the class comment, the watch
     * replies with the same code plus 0x80, so 0x01 is answered as 0x81.
     */
    public static final byte CMD_SYNC_TIME = 0x01;
    public static final byte CMD_DEVICE_INFO = 0x02;
    public static final byte CMD_END_SLEEP = 0x03;
    public static final byte CMD_LANGUAGE = 0x04;
    public static final byte CMD_WEATHER = 0x05;
    public static final byte CMD_CAMERA = 0x06;
    public static final byte CMD_FIND_DEVICE = 0x07;
    public static final byte CMD_OFFLINE_PRESSURE = 0x08;
    public static final byte CMD_ECG = 0x09;
    public static final byte CMD_NOTIFY = 0x0A;
    public static final byte CMD_CALIBRATION = 0x0B;
    public static final byte CMD_REMINDER = 0x0C;
    public static final byte CMD_GOAL = 0x0D;
    public static final byte CMD_SWITCH = 0x0E;
    public static final byte CMD_DFU = 0x0F;
    public static final byte CMD_BLOOD_PRESSURE = 0x10;
    public static final byte CMD_MAC_DATA = 0x11;
    public static final byte CMD_THEME = 0x12;
    public static final byte CMD_BRIGHTNESS = 0x13;
    public static final byte CMD_SHAKE = 0x14;
    public static final byte CMD_FACTORY_RESET = 0x15;
    /** 手环主动上报：查找手机键 */
    public static final byte CMD_FIND_PHONE = 0x16;
    /**
     * The payload layout for this code is built by buildAlarmCommand below.
     */
    public static final byte CMD_ALARM = 0x17;

    /** 通知类型（CMD_NOTIFY 的第一个数据字节） */
    public static final int NOTIFY_CALL = 0, NOTIFY_QQ = 1, NOTIFY_WECHAT = 2, NOTIFY_SMS = 3,
            NOTIFY_SKYPE = 4, NOTIFY_WHATSAPP = 5, NOTIFY_FACEBOOK = 6, NOTIFY_LINKEDIN = 7,
            NOTIFY_TWITTER = 8, NOTIFY_VIBER = 9, NOTIFY_LINE = 10, NOTIFY_GMAIL = 11,
            NOTIFY_OUTLOOK = 12, NOTIFY_INSTAGRAM = 13, NOTIFY_SNAPCHAT = 14, NOTIFY_IOS_MAIL = 15,
            NOTIFY_ZALO = 16, NOTIFY_TELEGRAM = 17, NOTIFY_YOUTUBE = 18, NOTIFY_KAKAO = 19,
            NOTIFY_VK = 20, NOTIFY_OK = 21, NOTIFY_ICQ = 22;

    /** 提醒类型（CMD_REMINDER 的第一个数据字节） */
    public static final int REMIND_SIT = 0, REMIND_DRINK = 1, REMIND_MEDICINE = 2, REMIND_MEETING = 3;
    /** 目标类型（CMD_GOAL 的第一个数据字节） */
    private static final int GOAL_TARGET = 0, GOAL_STEP = 1, GOAL_CALORIE = 2, GOAL_DISTANCE = 3,
            GOAL_HEART_ALARM = 4, GOAL_BLOOD_PRESSURE = 5, GOAL_SLEEP = 6;
    /** 开关类型（CMD_SWITCH 的第一个数据字节） */
    private static final int SWITCH_GONG = 0, SWITCH_TIME = 1, SWITCH_LIFT = 2, SWITCH_DOT = 3;

    /** 指令码 + 长度 + 数据 */
    public static byte[] packet(byte cmd, byte... data) {
        // The output is two header bytes plus the payload. With no data, as in deviceInfoCommand,
        // the result is just [cmd, 0].
        byte[] out = new byte[data.length + 2];
        out[0] = cmd;
        // The length field is a single byte, so it holds data.length modulo 256. For example, a
        // 300-byte payload is recorded as 44.
        out[1] = (byte) data.length;
        // The payload is copied after the header, so later changes to the caller's array do not
        // change the returned packet.
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    /** 两字节（高位在前） */
    private static byte[] packet(byte cmd, int type, int value) {
        // Sends three data bytes: type, value high byte, value low byte. For example,
        // setStepGoal(10000) gives [0x0D, 0x03, 0x01, 0x27, 0x10], since 10000 = 0x2710. Values
        // above 65535 lose their upper bits.
        return packet(cmd, (byte) type, (byte) (value >> 8), (byte) value);
    }

    // ---- 时间与同步 ----

    public static byte[] syncTime(Calendar c) {
        // The year is sent as YEAR minus 2000, and Calendar's zero-based MONTH is moved to 1..12,
        // so MONTH 0 is sent as 1. The hour comes from the 24-hour field, so 3 pm is sent as 15.
        return packet(CMD_SYNC_TIME, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public static byte[] deviceInfoCommand() {
        // Empty payload: the packet is only [0x02, 0].
        return packet(CMD_DEVICE_INFO);
    }

    /** 结束睡眠并请求今日数据 */
    public static byte[] endSleepCommand() {
        return packet(CMD_END_SLEEP);
    }

    public static byte[] buildLanCommand(int language) {
        // The language code is sent as one byte.
        return packet(CMD_LANGUAGE, (byte) language);
    }

    /** 天气数据（WeatherBean.getWaeatherListData 生成）加上指令头 */
    public static byte[] wrapWeatherPacket(byte[] weather) {
        // The weather bytes become the payload unchanged, so their length must fit the one-byte
        // length field.
        return packet(CMD_WEATHER, weather);
    }

    // ---- 拍照、查找、测量 ----

    public static byte[] buildCameraCommand() {
        // Camera on is data 1; closeCameraCommand sends the same code with 0.
        return packet(CMD_CAMERA, (byte) 1);
    }

    public static byte[] closeCameraCommand() {
        return packet(CMD_CAMERA, (byte) 0);
    }

    public static byte[] findDeviceCommand() {
        return packet(CMD_FIND_DEVICE);
    }

    public static byte[] shakeDevice() {
        return packet(CMD_SHAKE);
    }

    public static byte[] buildOffLinePressureCommand() {
        return packet(CMD_OFFLINE_PRESSURE);
    }

    public static byte[] ecgCommand(boolean start) {
        // Start maps to 1 and stop to 0.
        return packet(CMD_ECG, (byte) (start ? 1 : 0));
    }

    public static byte[] calibrationCommand(int systolic, int heart) {
        // Two single bytes, systolic then heart rate. Unlike the goal setters, these values are
        // not split into high and low bytes.
        return packet(CMD_CALIBRATION, (byte) systolic, (byte) heart);
    }

    public static byte[] startBloodPressure() {
        // The same code starts a measurement with 1 and stops it with 0, as in stopBloodPressure.
        return packet(CMD_BLOOD_PRESSURE, (byte) 1);
    }

    public static byte[] stopBloodPressure() {
        return packet(CMD_BLOOD_PRESSURE, (byte) 0);
    }

    public static byte[] enterDfuMode() {
        return packet(CMD_DFU);
    }

    public static byte[] factoryResetCommand() {
        return packet(CMD_FACTORY_RESET);
    }

    // ---- 设置 ----

    public static byte[] setTargetStep(int steps) {
        // All goal packets share CMD_GOAL and differ only in the type byte. The target and step
        // goals use types 0 and 1 with the same 16-bit value layout.
        return packet(CMD_GOAL, GOAL_TARGET, steps);
    }

    public static byte[] setStepGoal(int steps) {
        return packet(CMD_GOAL, GOAL_STEP, steps);
    }

    public static byte[] setCalorieGoal(int calories) {
        return packet(CMD_GOAL, GOAL_CALORIE, calories);
    }

    public static byte[] setDistanceGoal(int distance) {
        return packet(CMD_GOAL, GOAL_DISTANCE, distance);
    }

    public static byte[] setHeartAlarm(int heart) {
        return packet(CMD_GOAL, GOAL_HEART_ALARM, heart);
    }

    public static byte[] setBloodPressure(int systolic, int diastolic) {
        // This is the only goal with two single-byte values instead of one 16-bit value: [0x0D, 3,
        // 5, systolic, diastolic].
        return packet(CMD_GOAL, (byte) GOAL_BLOOD_PRESSURE, (byte) systolic, (byte) diastolic);
    }

    public static byte[] setSleepTime(int minutes) {
        // Minutes go as a 16-bit value; 480 minutes is 0x01, 0xE0.
        return packet(CMD_GOAL, GOAL_SLEEP, minutes);
    }

    public static byte[] setMacData(int a, int b, int c, int d) {
        // Four single-byte values, sent in the order given.
        return packet(CMD_MAC_DATA, (byte) a, (byte) b, (byte) c, (byte) d);
    }

    public static byte[] setThemeId(int theme) {
        return packet(CMD_THEME, (byte) theme);
    }

    public static byte[] setBrightnessAll() {
        // No level is sent; the packet is just the code with length 0.
        return packet(CMD_BRIGHTNESS);
    }

    /** 1 公制 / 0 英制 */
    public static byte[] setGongState(int metric) {
        // Switch packets are [0x0E, 2, switch type, value]. The four switch setters differ only in
        // the type byte, 0 to 3.
        return packet(CMD_SWITCH, new byte[]{(byte) SWITCH_GONG, (byte) metric});
    }

    /** 1 为 12 小时制 / 0 为 24 小时制 */
    public static byte[] setTimeSwitch(int on) {
        return packet(CMD_SWITCH, new byte[]{(byte) SWITCH_TIME, (byte) on});
    }

    public static byte[] setLiftSwitch(int on) {
        return packet(CMD_SWITCH, new byte[]{(byte) SWITCH_LIFT, (byte) on});
    }

    public static byte[] setDotSwitch(int on) {
        return packet(CMD_SWITCH, new byte[]{(byte) SWITCH_DOT, (byte) on});
    }

    // ---- 提醒：开始时分、结束时分（会议提醒为年月日时分）、周期、开关 ----

    private static byte[] reminder(int type, int a, int b, int c, int d, int period, int onOff) {
        // Shared layout for the sit, drink and medicine reminders: type, four time bytes, period,
        // on/off, giving a 7-byte payload.
        return packet(CMD_REMINDER, (byte) type, (byte) a, (byte) b, (byte) c, (byte) d, (byte) period, (byte) onOff);
    }

    public static byte[] buildSitCommand(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return reminder(REMIND_SIT, startHour, startMin, endHour, endMin, period, onOff);
    }

    public static byte[] buildDrinkingCommand(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return reminder(REMIND_DRINK, startHour, startMin, endHour, endMin, period, onOff);
    }

    public static byte[] buildMedicalCommand(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return reminder(REMIND_MEDICINE, startHour, startMin, endHour, endMin, period, onOff);
    }

    public static byte[] buildMeetingCommand(int year, int month, int day, int hour, int min, int onOff) {
        // The meeting reminder reuses CMD_REMINDER with type 3, fills the slots with a date and
        // time, and has no period byte, so its payload is also 7 bytes. The year is cast directly,
        // so it must already fit in a byte.
        return packet(CMD_REMINDER, (byte) REMIND_MEETING, (byte) year, (byte) month, (byte) day, (byte) hour,
                (byte) min, (byte) onOff);
    }

    /** 全部闹钟：个数，然后每个闹钟 [时, 分, 重复(0x80 开关, 0-6 位周一到周日)] */
    public static byte[] buildAlarmCommand(List<AlarmClockItem> clocks) {
        // The payload is a count byte followed by three bytes per alarm, so an empty list yields
        // [0x17, 1, 0].
        byte[] data = new byte[1 + clocks.size() * 3];
        // The count is one byte. The total payload, 1 + 3n bytes, passes the one-byte length field
        // once n reaches 85.
        data[0] = (byte) clocks.size();
        for (int i = 0; i < clocks.size(); i++) {
            // timeAlarm must be hour:minute text. Without a colon, time[1] throws
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            // Trimming lets " 07 : 30" give 7 and 30.
            String[] time = clocks.get(i).timeAlarm.split(":");
            data[1 + i * 3] = (byte) Integer.parseInt(time[0].trim());
            data[2 + i * 3] = (byte) Integer.parseInt(time[1].trim());
            // The repeat value from getRepeat is sent as one byte, cast as is.
            data[3 + i * 3] = (byte) clocks.get(i).getRepeat();
        }
        return packet(CMD_ALARM, data);
    }

    // ---- 消息通知：类型、推送方式、UTF-8 文本 ----

    public static byte[] buildNotify(int type, String text, int pushType) throws UnsupportedEncodingException {
        // In UTF-8 a Chinese character takes three bytes, so the packet size follows the byte
        // count, not the character count. Java always supports UTF-8, so the checked exception
        // does not occur in practice. A null text throws NullPointerException here.
        byte[] content = text.getBytes("UTF-8");
        // Payload: type, push type, then the text bytes.
        byte[] data = new byte[content.length + 2];
        data[0] = (byte) type;
        data[1] = (byte) pushType;
        System.arraycopy(content, 0, data, 2, content.length);
        return packet(CMD_NOTIFY, data);
    }

    public static byte[] buildCallNotify(String number) throws UnsupportedEncodingException {
        // Incoming calls always use push type 0, with the number as the text.
        return buildNotify(NOTIFY_CALL, number, 0);
    }

    public static byte[] buildQqNotify(String text, int pushType) throws UnsupportedEncodingException {
        // The per-app builders from here on only fix the type byte and pass everything else to
        // buildNotify.
        return buildNotify(NOTIFY_QQ, text, pushType);
    }

    public static byte[] buildWechatNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_WECHAT, text, pushType);
    }

    public static byte[] buildSmsNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_SMS, text, pushType);
    }

    public static byte[] buildSkypeNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_SKYPE, text, pushType);
    }

    public static byte[] buildWhatsappNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_WHATSAPP, text, pushType);
    }

    public static byte[] buildFacebookNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_FACEBOOK, text, pushType);
    }

    public static byte[] buildLinkNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_LINKEDIN, text, pushType);
    }

    public static byte[] buildTwitterNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_TWITTER, text, pushType);
    }

    public static byte[] buildViberNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_VIBER, text, pushType);
    }

    public static byte[] buildLineNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_LINE, text, pushType);
    }

    public static byte[] buildGmailNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_GMAIL, text, pushType);
    }

    public static byte[] buildOutlookNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_OUTLOOK, text, pushType);
    }

    public static byte[] buildInstagramNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_INSTAGRAM, text, pushType);
    }

    public static byte[] buildSnapchatNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_SNAPCHAT, text, pushType);
    }

    public static byte[] buildIosMailNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_IOS_MAIL, text, pushType);
    }

    public static byte[] buildZaloNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_ZALO, text, pushType);
    }

    public static byte[] buildTelegramNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_TELEGRAM, text, pushType);
    }

    public static byte[] buildYoutubeNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_YOUTUBE, text, pushType);
    }

    public static byte[] buildKakaoNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_KAKAO, text, pushType);
    }

    public static byte[] buildVkNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_VK, text, pushType);
    }

    public static byte[] buildOkNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_OK, text, pushType);
    }

    public static byte[] buildIcqNotify(String text, int pushType) throws UnsupportedEncodingException {
        return buildNotify(NOTIFY_ICQ, text, pushType);
    }

    // ---- 计步距离 ----

    /** 算法1：步长取身高的 0.415 倍，返回公里 */
    public static float distanceByAlgorithm1(int heightCm, int steps) {
        // Step length in metres is heightCm / 100 * 0.415. Dividing by 1000 for kilometres is
        // folded into the 100000 divisor. For example, 170 cm and 10000 steps gives 10000 * 170 *
        // 0.415 / 100000 = 7.055 km. steps * heightCm is computed as an int first, so it must stay
        // below 2^31, about 12.6 million steps at 170 cm.
        return steps * heightCm * 0.415f / 100000f;
    }

    /** 算法2：步长取身高的 0.45 倍，返回公里 */
    public static float distanceByAlgorithm2(int heightCm, int steps) {
        // Same formula with 0.45: 170 cm and 10000 steps gives 7.65 km.
        return steps * heightCm * 0.45f / 100000f;
    }

    /** 旧固件：固定步长 0.7 米，返回公里 */
    public static float defaultDistance(int steps) {
        // 10000 steps gives 10000 * 0.7 / 1000 = 7 km.
        return steps * 0.7f / 1000f;
    }

    // ---- 设置页面：用户身高体重、肤色 ----

    public static final byte CMD_USER_INFO = 0x18;
    public static final byte CMD_SKIN_COLOUR = 0x19;

    /** 身高（厘米）、体重（公斤） */
    public static byte[] setUserInfo(int heightCm, int weightKg) {
        // Height and weight each take one byte, so values above 255 wrap; 300 would be sent as 44.
        return packet(CMD_USER_INFO, new byte[]{(byte) heightCm, (byte) weightKg});
    }

    /** 肤色序号 0-5 */
    public static byte[] setSkinColour(int index) {
        // The index is sent as one byte.
        return packet(CMD_SKIN_COLOUR, (byte) index);
    }

    // ---- 健康测量 ----

    public static final byte CMD_HEALTH_REPORT = 0x20;

    /** 测量结果显示在手环上：心率（2 字节）、高压、低压 */
    public static byte[] healthReportCommand(int heart, int systolic, int diastolic) {
        // Heart rate is split high byte first, like the goal values, while the two pressures are
        // single bytes. Heart 72 with 120/80 gives [0x20, 4, 0, 72, 120, 80].
        return packet(CMD_HEALTH_REPORT, (byte) (heart >> 8), (byte) heart, (byte) systolic, (byte) diastolic);
    }
}
