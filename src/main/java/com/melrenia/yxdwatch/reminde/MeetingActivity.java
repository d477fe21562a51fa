/*
 * Meeting reminder page with a date picker and a 24-hour time picker, both filled from the shared
 * store. save writes the chosen values back and builds the meeting command, adding the switch
 * value from KEY_MEETING, which defaults to 0.
 */
package com.melrenia.yxdwatch.reminde;

import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.setting.BraceletNoticeActivity;

/**
 * 会议提醒：日期与时间存为 "year"（两位年份）、"mon"、"day"、"hour"、"min"
 */
public class MeetingActivity extends ReminderActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_meeting, R.string.meeting_notice);
        datePicker = (DatePicker) findViewById(R.id.dp_meeting);
        timePicker = (TimePicker) findViewById(R.id.tp_meeting);
        timePicker.setIs24HourView(true);
        // Stored years are two digits and stored months are one-based, while DatePicker uses full
        // years and zero-based months: the default year 16 is shown as 2000 + 16, and stored month
        // 1 becomes picker month 0.
        datePicker.updateDate(2000 + noticePrefs.getInt("year", 16), noticePrefs.getInt("mon", 1) - 1,
                noticePrefs.getInt("day", 1));
        timePicker.setCurrentHour(noticePrefs.getInt("hour", 12));
        timePicker.setCurrentMinute(noticePrefs.getInt("min", 0));
    }

    @Override
    protected byte[] save() {
        // The same conversion runs in reverse, so picker month 2 is stored and sent as 3; the
        // command reads the pickers again, so the stored and sent values match.
        noticePrefs.putInt("year", datePicker.getYear() % 100);
        noticePrefs.putInt("mon", datePicker.getMonth() + 1);
        noticePrefs.putInt("day", datePicker.getDayOfMonth());
        noticePrefs.putInt("hour", timePicker.getCurrentHour());
        noticePrefs.putInt("min", timePicker.getCurrentMinute());
        return CommandBuilder.buildMeetingCommand(datePicker.getYear() % 100, datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                noticePrefs.getInt(BraceletNoticeActivity.KEY_MEETING, 0));
    }
}
