package com.melrenia.yxdwatch.bean;

import java.util.List;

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
        byte[] data = new byte[1 + list.size() * 7];
        data[0] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            WeatherBean bean = list.get(i);
            String[] date = bean.c_date.split("-");
            int[] day = {Integer.parseInt(date[0]) - 2000, Integer.parseInt(date[1]), Integer.parseInt(date[2]),
                    Integer.parseInt(bean.c_type), Integer.parseInt(bean.c_now_temp),
                    Integer.parseInt(bean.c_low_temp), Integer.parseInt(bean.c_high_temp)};
            for (int j = 0; j < 7; j++) {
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
}
