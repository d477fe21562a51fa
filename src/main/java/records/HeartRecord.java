/*
 * Reads a paged heart-rate history reply into a list of date and value pairs, one per element of
 * data.health_data. It also holds the shared lookup of that array, which HealthReport and
 * MeasureRecord use as well.
 */
package records;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心率历史记录中的一条
 */
public class HeartRecord {

    String date;
    String value;

    HeartRecord(JSONObject json) {
        // A key that is absent reads as an empty string.
        this.date = json.optString("c_date");
        this.value = json.optString("c_heart");
    }

    public String getDate() {
        return this.date;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * getHealthDataByPage 的回复 data.health_data；没有记录时返回 null
     */
    public static ArrayList<HeartRecord> parseList(JSONObject json) {
        // Callers get null rather than an empty list, because healthData turns an empty array into
        // null.
        JSONArray list = healthData(json);
        if (list == null) {
            return null;
        }
        ArrayList<HeartRecord> records = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            records.add(new HeartRecord(list.optJSONObject(i)));
        }
        return records;
    }

    /** 回复中的 data.health_data，为空或缺少时返回 null */
    static JSONArray healthData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("health_data");
        // A missing data object, a missing or non-array health_data, and a zero-length array all
        // end as null here.
        return list == null || list.length() == 0 ? null : list;
    }
}
