/*
 * Water-drinking reminder page that reuses the shared start, end and period screen. It stores its
 * values under the "drinking" prefix, reads on/off from KEY_DRINKING and encodes the command with
 * the drinking builder.
 */
package com.melrenia.yxdwatch.reminde;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.setting.BraceletNoticeActivity;

/**
 * 喝水提醒
 */
public class WaterNoticeActivity extends TimeReminderActivity {

    public WaterNoticeActivity() {
        super("drinking", BraceletNoticeActivity.KEY_DRINKING, R.string.water_notice);
    }

    @Override
    protected byte[] command(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return CommandBuilder.buildDrinkingCommand(startHour, startMin, endHour, endMin, period, onOff);
    }
}
