/*
 * Holds one day's weather as the server's strings. It builds these from the server's JSON, whether
 * from a live reply or from the forecast saved in AppPreferences, and packs a list of days into
 * the byte layout the bracelet expects.
 */
package com.melrenia.yxdwatch.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.store.AppPreferences;

/**
 * 一天的天气：日期 "yyyy-M-d"（补零与否均可）、空气质量、AQI、天气类型序号、当前/最低/最高温度
 */
public class WeatherBean {

    private final String c_date;
    private final String c_air_quality;
    private final String c_aqi;
    private final String c_type;
    private final String c_now_temp;
    private final String c_low_temp;
    private final String c_high_temp;

    public WeatherBean(String date, String airQuality, String aqi, String type, String nowTemp, String lowTemp,
            String highTemp) {
        c_date = date;
        c_air_quality = airQuality;
        c_aqi = aqi;
        c_type = type;
        c_now_temp = nowTemp;
        c_low_temp = lowTemp;
        c_high_temp = highTemp;
    }

    /** 写给手环的天气数据：天数，然后每天 [年-2000, 月, 日, 类型, 当前, 最低, 最高]（温度为有符号字节） */
    public static byte[] getWaeatherListData(List<WeatherBean> list) {
        // One count byte followed by 7 bytes per day, so 3 days take 22 bytes. A list of more than
        // 255 days wraps in the count byte.
        byte[] data = new byte[1 + list.size() * 7];
        data[0] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            WeatherBean bean = list.get(i);
            // Any date part, type or temperature that is not an integer makes parseInt throw
            // NumberFormatException, and nothing is returned. Zero-padded parts such as "05" parse
            // as 5.
            String[] date = bean.c_date.split("-");
            int[] day = {Integer.parseInt(date[0]) - 2000, Integer.parseInt(date[1]), Integer.parseInt(date[2]),
                    Integer.parseInt(bean.c_type), Integer.parseInt(bean.c_now_temp),
                    Integer.parseInt(bean.c_low_temp), Integer.parseInt(bean.c_high_temp)};
            for (int j = 0; j < 7; j++) {
                // The cast keeps the low 8 bits, so -5 is stored as 0xFB, which the device reads
                // as a signed byte.
                data[1 + i * 7 + j] = (byte) day[j];
            }
        }
        return data;
    }

    @Override
    public String toString() {
        return "WeatherBean{c_date=" + c_date + ", c_air_quality=" + c_air_quality + ", c_aqi=" + c_aqi
                + ", c_type=" + c_type + ", c_now_temp=" + c_now_temp + ", c_low_temp=" + c_low_temp
                + ", c_high_temp=" + c_high_temp + "}";
    }

    /**
     * 服务器天气（queryWeatherByArea 回复的 data 为一天，queryWeatherForecast 回复的 data 为多天的数组），
     * 字段与本类同名：c_date（yyyy-MM-dd）、c_air_quality、c_aqi、c_type、c_now_temp、c_low_temp、c_high_temp
     */
    private static WeatherBean fromJson(JSONObject day) {
        // optString gives "" for any missing key, which then fails parseInt if this bean is packed
        // for the device.
        return new WeatherBean(day.optString("c_date"), day.optString("c_air_quality"), day.optString("c_aqi"),
                day.optString("c_type"), day.optString("c_now_temp"), day.optString("c_low_temp"),
                day.optString("c_high_temp"));
    }

    /** 当天天气；回复没有 data 时为 null */
    public static WeatherBean proNowData(JSONObject reply) {
        // optJSONObject gives null when "data" is missing or is not an object.
        JSONObject day = reply.optJSONObject("data");
        return day == null ? null : fromJson(day);
    }

    /** 保存的天气预报（AppPreferences.saveHistoryWeather）；没有或读不出时为 null */
    public static ArrayList<WeatherBean> getHisData(Context context) {
        try {
            // The saved string must be a JSON object whose "data" is an array of days, which is
            // the forecast reply shape.
            JSONArray days = new JSONObject(new AppPreferences(context).getHistoryWeather()).getJSONArray("data");
            ArrayList<WeatherBean> list = new ArrayList<WeatherBean>();
            for (int i = 0; i < days.length(); i++) {
                list.add(fromJson(days.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public String get_c_date() {
        return c_date;
    }

    public String get_c_now_temp() {
        return c_now_temp;
    }

    public String get_c_low_temp() {
        return c_low_temp;
    }

    public String get_c_high_temp() {
        return c_high_temp;
    }
}
