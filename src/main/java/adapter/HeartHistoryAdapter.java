/*
 * Heart-rate history rows: the date and value text come straight from each HeartRecord, appended
 * through add.
 */
package adapter;

import android.content.Context;

import records.HeartRecord;

/**
 * 心率历史列表
 */
public class HeartHistoryAdapter extends HealthRecordAdapter<HeartRecord> {

    public HeartHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    String dateOf(HeartRecord record) {
        return record.getDate();
    }

    @Override
    String valueOf(HeartRecord record) {
        // Shown as returned, with no unit added.
        return record.getValue();
    }

    public void add(HeartRecord record) {
        records.add(record);
    }
}
