/*
 * Plain data holder for one GPS workout as it is stored or sent: step count, distance, calories,
 * start time, duration, pace and the track points. The field names follow the server's snake_case
 * keys rather than Java style, so the getters and setters keep the same names.
 */
package com.melrenia.yxdwatch.bean;

/**
 * 一次 GPS 运动：距离为公里（两位小数），time 为开始时间，sport_time 为 "HH:mm:ss"，
 * with_speed 为配速文字，point_data 为 "经度,纬度;经度,纬度"。
 */
public class GpsSportRecord {
    private String uid;
    /**
     * Steps are held as an int, but distance and calories are kept as text, so callers must parse
     * them before doing arithmetic.
     */
    private int step_value;
    private String distance;
    private String calories_value;
    private String time;
    private String sport_time;
    private String with_speed;
    /**
     * A track with two points looks like "lng1,lat1;lng2,lat2". Splitting on ';' and then on ','
     * recovers each pair.
     */
    private String point_data;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStep_value() {
        return step_value;
    }

    public void setStep_value(int step_value) {
        this.step_value = step_value;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalories_value() {
        return calories_value;
    }

    public void setCalories_value(String calories_value) {
        this.calories_value = calories_value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSport_time() {
        return sport_time;
    }

    public void setSport_time(String sport_time) {
        this.sport_time = sport_time;
    }

    public String getWith_speed() {
        return with_speed;
    }

    public void setWith_speed(String with_speed) {
        this.with_speed = with_speed;
    }

    public String getPoint_data() {
        return point_data;
    }

    public void setPoint_data(String point_data) {
        this.point_data = point_data;
    }

    @Override
    public String toString() {
        // Prints every field, including the full point string, which can be long for a lengthy
        // workout.
        return "GpsSportRecord{uid=" + uid + ", step_value=" + step_value + ", distance=" + distance
                + ", calories_value=" + calories_value + ", time=" + time + ", sport_time=" + sport_time
                + ", with_speed=" + with_speed + ", point_data=" + point_data + "}";
    }
}
