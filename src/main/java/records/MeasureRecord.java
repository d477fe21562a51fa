/*
 * Reads a paged measurement history reply into records of date, heart rate and the two
 * blood-pressure values. There is one record per element of data.health_data, kept in server
 * order.
 */
package records;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测量历史记录中的一条：心率、高压、低压
 */
public class MeasureRecord {

    String date;
    String heart;
    String sbp;
    String dbp;

    MeasureRecord(JSONObject json) {
        // Each absent key becomes an empty string instead of the "0" that HealthReport defaults
        // to.
        this.date = json.optString("c_date");
        this.heart = json.optString("c_heart");
        this.sbp = json.optString("c_systolic");
        this.dbp = json.optString("c_diastolic");
    }

    public String getDate() {
        return this.date;
    }

    public String getHeart() {
        return this.heart;
    }

    public String getSbp() {
        return this.sbp;
    }

    public String getDbp() {
        return this.dbp;
    }

    /**
     * getHealthDataByPage 的回复 data.health_data；没有记录时返回 null
     */
    public static ArrayList<MeasureRecord> parseList(JSONObject json) {
        // Through the shared lookup, a missing data object, a missing array or an empty array all
        // return null.
        JSONArray list = HeartRecord.healthData(json);
        if (list == null) {
            return null;
        }
        ArrayList<MeasureRecord> records = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            records.add(new MeasureRecord(list.optJSONObject(i)));
        }
        return records;
    }
}
