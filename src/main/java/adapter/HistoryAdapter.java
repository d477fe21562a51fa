/*
 * Measurement history rows that show each record's date with heart rate and blood pressure
 * together.
 */
package adapter;

import android.content.Context;

import records.MeasureRecord;

/**
 * 测量历史列表：心率与血压
 */
public class HistoryAdapter extends HealthRecordAdapter<MeasureRecord> {

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    String dateOf(MeasureRecord record) {
        return record.getDate();
    }

    @Override
    String valueOf(MeasureRecord record) {
        // Heart rate, two spaces, then systolic/diastolic, e.g. 72, 120 and 80 give "72  120/80".
        return record.getHeart() + "  " + record.getSbp() + "/" + record.getDbp();
    }

    public void addItem(MeasureRecord record) {
        records.add(record);
    }
}
