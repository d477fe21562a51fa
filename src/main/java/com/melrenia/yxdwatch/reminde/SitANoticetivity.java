/*
 * Sedentary reminder page that reuses the shared start, end and period screen. It stores its
 * values under the "sit" prefix, reads on/off from KEY_LONG_SIT and encodes the command with the
 * sit builder.
 */
package com.melrenia.yxdwatch.reminde;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.setting.BraceletNoticeActivity;

/**
 * 久坐提醒
 */
public class SitANoticetivity extends TimeReminderActivity {

    public SitANoticetivity() {
        super("sit", BraceletNoticeActivity.KEY_LONG_SIT, R.string.sit_notice);
    }

    @Override
    protected byte[] command(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return CommandBuilder.buildSitCommand(startHour, startMin, endHour, endMin, period, onOff);
    }
}
