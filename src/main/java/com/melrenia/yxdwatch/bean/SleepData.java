/*
 * Holds one night's sleep segments, and turns their "HH:mm" start times into a minute count that
 * keeps rising across midnight so the segments can be laid out on one axis.
 */
package com.melrenia.yxdwatch.bean;

import android.content.Context;

import com.melrenia.yxdwatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一晚的睡眠分段（服务器字段 c_sleep_original 的 JSON）：每段的开始时间 "HH:mm" 与睡眠状态，
 * 最后一段的开始时间即醒来时间
 */
public class SleepData {

    public static final int STATE_AWAKE = 0;
    public static final int STATE_LIGHT = 1;
    public static final int STATE_DEEP = 2;

    /** 入睡到醒来的分钟数 */
    public int duration;
    public List<SleepDataItem> sleepDataItems = new ArrayList<>();

    /** 按时间顺序算出每段的开始分钟，跨过零点的加 1440，使其递增 */
    public static SleepData getNorSleepData(SleepData data) {
        if (data == null) {
            return null;
        }
        int previous = 0;
        int dayOffset = 0;
        for (SleepDataItem item : data.sleepDataItems) {
            String[] time = item.startTime.split(":");
            // dayOffset is added before the comparison, so after one midnight every later time is
            // measured on the next day's scale.
            int minute = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) + dayOffset;
            if (minute < previous) {
                dayOffset += 1440;
                minute += 1440;
            }
            item.startTimeMin = minute;
            previous = minute;
        }
        return data;
    }

    public static class SleepDataItem {

        public String startTime;
        public int sleepState;
        /** getNorSleepData 算出的开始分钟 */
        transient int startTimeMin;

        public int getStartTimeMin() {
            return startTimeMin;
        }

        public String getSleepState(Context context) {
            // Any state other than deep or light, including unknown codes, is shown as awake.
            switch (sleepState) {
                case STATE_DEEP:
                    return context.getString(R.string.sleep_state_deep);
                case STATE_LIGHT:
                    return context.getString(R.string.sleep_state_light);
                default:
                    return context.getString(R.string.sleep_state_awake);
            }
        }
    }
}
