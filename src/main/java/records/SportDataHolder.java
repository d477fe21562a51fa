/*
 * Keeps the latest synced band figures as process-wide static strings, so whoever writes them and
 * any reader share one copy without passing objects around. update replaces all six values in one
 * call. The getters return them unparsed.
 */
package records;

/**
 * 手环同步的今日数据（BleService 同步后填入，首页在 ACTION_DATA_SYNC_UPDATE 时读取）
 */
public class SportDataHolder {

    /**
     * Until the first update, readers see "0" for the counters and "" for the lists.
     */
    private static String steps = "0";
    private static String calories = "0";
    /** 公里 */
    private static String distance = "0";
    /** 24 小时步数，逗号分隔 */
    private static String hourlySteps = "";
    /** 睡眠分钟数 */
    private static String sleepTime = "0";
    /** 心率列表，逗号分隔 */
    private static String heartRates = "";

    public static void update(String steps, String calories, String distance, String hourlySteps,
            String sleepTime, String heartRates) {
        SportDataHolder.steps = steps;
        SportDataHolder.calories = calories;
        SportDataHolder.distance = distance;
        SportDataHolder.hourlySteps = hourlySteps;
        SportDataHolder.sleepTime = sleepTime;
        SportDataHolder.heartRates = heartRates;
    }

    public static String getSteps() {
        return steps;
    }

    public static String getCalories() {
        return calories;
    }

    public static String getDistance() {
        return distance;
    }

    public static String getHourlySteps() {
        return hourlySteps;
    }

    public static String getSleepTime() {
        return sleepTime;
    }

    public static String getHeartRateData() {
        return heartRates;
    }

    /** 连续心率模式：手环上报的是同一份心率列表 */
    public static String getNewHeartRateData() {
        // Returns the very same string as getHeartRateData.
        return heartRates;
    }
}
