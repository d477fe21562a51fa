/*
 * Parses blood pressure history from a getHealthDataByPage reply into records holding date,
 * systolic and diastolic as strings. parseList finds the health_data array through
 * HeartRecord.healthData and builds one record per element.
 */
package records;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血压历史记录中的一条
 */
public class BloodRecord {

    String date;
    String systolic;
    String diastolic;

    BloodRecord(JSONObject json) {
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null.
        this.date = json.optString("c_date");
        this.systolic = json.optString("c_systolic");
        this.diastolic = json.optString("c_diastolic");
    }

    public String getDate() {
        return this.date;
    }

    public String getSystolic() {
        return this.systolic;
    }

    public String getDiastolic() {
        return this.diastolic;
    }

    /**
     * getHealthDataByPage 的回复 data.health_data；没有记录时返回 null
     */
    public static ArrayList<BloodRecord> parseList(JSONObject json) {
        JSONArray list = HeartRecord.healthData(json);
        if (list == null) {
            // Passes on HeartRecord.healthData's null, so callers must check for null rather than
            // an empty list.
            return null;
        }
        ArrayList<BloodRecord> records = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // Records keep the order of the array.
            records.add(new BloodRecord(list.optJSONObject(i)));
        }
        return records;
    }
}
