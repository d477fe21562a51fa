/*
 * Shared page for the interval reminders. Each subclass passes its preference prefix, switch key
 * and title, and supplies command to encode the values. onCreate fills two 24-hour time pickers
 * and a period picker limited to 1–12 from the prefixed keys. save writes them back and builds the
 * command, taking the on/off value from the switch key with a default of 0.
 */
package com.melrenia.yxdwatch.reminde;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.melrenia.yxdwatch.R;

/**
 * 按时段重复的提醒（吃药、久坐、喝水）：开始时间、结束时间与间隔（小时），
 * 存为 "<前缀>_starth/_startm/_endh/_endm/_period"，默认 8:00-20:00、间隔 1
 */
public abstract class TimeReminderActivity extends ReminderActivity {

    private final String prefix;
    private final String switchKey;
    private final int title;
    private TimePicker startPicker, endPicker;
    private NumberPicker periodPicker;

    /**
     * Android creates activities through a no-argument constructor, so each subclass exposes one
     * that calls this constructor with fixed values.
     */
    protected TimeReminderActivity(String prefix, String switchKey, int title) {
        this.prefix = prefix;
        this.switchKey = switchKey;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_reminder_time, title);
        startPicker = (TimePicker) findViewById(R.id.tp_reminder_start);
        endPicker = (TimePicker) findViewById(R.id.tp_reminder_end);
        periodPicker = (NumberPicker) findViewById(R.id.np_reminder_period);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        // The defaults apply only when a key is absent, so a "sit" page that has never been saved
        // shows 08:00 to 20:00 with a period of 1.
        startPicker.setCurrentHour(noticePrefs.getInt(prefix + "_starth", 8));
        startPicker.setCurrentMinute(noticePrefs.getInt(prefix + "_startm", 0));
        endPicker.setCurrentHour(noticePrefs.getInt(prefix + "_endh", 20));
        endPicker.setCurrentMinute(noticePrefs.getInt(prefix + "_endm", 0));
        periodPicker.setMinValue(1);
        periodPicker.setMaxValue(12);
        periodPicker.setValue(noticePrefs.getInt(prefix + "_period", 1));
    }

    /** 该提醒的指令 */
    protected abstract byte[] command(int startHour, int startMin, int endHour, int endMin, int period, int onOff);

    @Override
    protected byte[] save() {
        // No check is made that the end time comes after the start time. The pickers are read
        // again for the command, so the stored and sent values are the same.
        noticePrefs.putInt(prefix + "_starth", startPicker.getCurrentHour());
        noticePrefs.putInt(prefix + "_startm", startPicker.getCurrentMinute());
        noticePrefs.putInt(prefix + "_endh", endPicker.getCurrentHour());
        noticePrefs.putInt(prefix + "_endm", endPicker.getCurrentMinute());
        noticePrefs.putInt(prefix + "_period", periodPicker.getValue());
        return command(startPicker.getCurrentHour(), startPicker.getCurrentMinute(), endPicker.getCurrentHour(),
                endPicker.getCurrentMinute(), periodPicker.getValue(), noticePrefs.getInt(switchKey, 0));
    }
}
