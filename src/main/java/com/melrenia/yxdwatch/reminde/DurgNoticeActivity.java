/*
 * Medication reminder page that reuses the shared start, end and period screen. It stores its
 * values under the "medical" prefix, reads on/off from KEY_MEDICAL and encodes the command with
 * the medical builder.
 */
package com.melrenia.yxdwatch.reminde;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.setting.BraceletNoticeActivity;

/**
 * 吃药提醒
 */
public class DurgNoticeActivity extends TimeReminderActivity {

    public DurgNoticeActivity() {
        super("medical", BraceletNoticeActivity.KEY_MEDICAL, R.string.drug_notice);
    }

    @Override
    protected byte[] command(int startHour, int startMin, int endHour, int endMin, int period, int onOff) {
        return CommandBuilder.buildMedicalCommand(startHour, startMin, endHour, endMin, period, onOff);
    }
}
