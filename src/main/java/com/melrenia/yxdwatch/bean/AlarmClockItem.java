/*
 * Plain holder for one alarm row. The list row's SlideView is kept beside the data so that a row's
 * swipe state travels with its alarm.
 */
package com.melrenia.yxdwatch.bean;

import com.melrenia.yxdwatch.view.SlideView;

/**
 * 闹钟：时间 "HH:mm"；repeat 的 0x80 位为开关，0-6 位为周一到周日；
 * weekDay 为 8 位 '0'/'1'，第 0 位表示单次，第 1-7 位为周一到周日。
 */
public class AlarmClockItem {

    public String weekDay;
    public String timeAlarm;
    private int id;
    /**
     * Bit 0x80 is the on/off switch and bits 0 to 6 are the weekdays. For example, 0x81 is on and
     * repeats on Monday only.
     */
    private int repeat;
    private SlideView slideView;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setTimeAlarm(String timeAlarm) {
        this.timeAlarm = timeAlarm;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public String toString() {
        return "AlarmClockItem{id=" + id + ", time=" + timeAlarm + ", repeat=" + repeat + ", weekDay=" + weekDay + "}";
    }
}
