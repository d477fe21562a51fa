/*
 * Blood-pressure history rows for the shared HealthRecordAdapter: each row shows the record's date
 * and its pressure as systolic over diastolic.
 */
package adapter;

import android.content.Context;

import records.BloodRecord;

/**
 * 血压历史列表
 */
public class BloodAdapter extends HealthRecordAdapter<BloodRecord> {

    public BloodAdapter(Context context) {
        super(context);
    }

    @Override
    String dateOf(BloodRecord record) {
        return record.getDate();
    }

    @Override
    String valueOf(BloodRecord record) {
        // Joined with a slash, e.g. systolic 120 and diastolic 80 give "120/80".
        return record.getSystolic() + "/" + record.getDiastolic();
    }

    public void addRecord(BloodRecord record) {
        records.add(record);
    }

    public void clearRecords() {
        records.clear();
    }
}
