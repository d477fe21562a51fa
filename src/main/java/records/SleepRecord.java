/*
 * Carries one sleep record as strings and converts it to and from flat JSON text. The JSON keys
 * are the field names with an underscore prefix, such as _stay_up_time and _woke_count.
 * toJsonString and fromJsonString use the same key set, so a record written by one is read back
 * field for field by the other. Every value, including those named for times and counts, is stored
 * and returned unchanged as a String.
 */
package records;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecord {

    String uid;
    String date;
    String sleep16Orig;

    String rawData;
    String stayUpTime;
    String deepTime;
    String lightTime;
    String totalTime;

    String wokeCount;

    /**
     * This field is written and read under the key _sleep16Orig, the only key that keeps the
     * field's camel case.
     */
    public String getSleep16Orig() {
        return this.sleep16Orig;
    }

    public void setSleep16Orig(String sleep16Orig) {
        this.sleep16Orig = sleep16Orig;
    }

    public String getWokeCount() {
        return this.wokeCount;
    }

    public void setWokeCount(String wokeCount) {
        this.wokeCount = wokeCount;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRawData() {
        return this.rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getStayUpTime() {
        return this.stayUpTime;
    }

    public void setStayUpTime(String stayUpTime) {
        this.stayUpTime = stayUpTime;
    }

    public String getDeepTime() {
        return this.deepTime;
    }

    public void setDeepTime(String deepTime) {
        this.deepTime = deepTime;
    }

    public String getLightTime() {
        return this.lightTime;
    }

    public void setLightTime(String lightTime) {
        this.lightTime = lightTime;
    }

    public String getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * entity must not be null, since each getter is called on it directly. With uid "u1" and date
     * "d1" set and the rest null, the result holds only _uid and _date.
     */
    public static String toJsonString(SleepRecord entity) {
        JSONObject json = new JSONObject();
        try {
            json.put("_uid", entity.getUid());
            json.put("_date", entity.getDate());
            json.put("_sleep16Orig", entity.getSleep16Orig());
            json.put("_raw_data", entity.getRawData());
            json.put("_stay_up_time", entity.getStayUpTime());
            json.put("_deep_time", entity.getDeepTime());
            json.put("_light_time", entity.getLightTime());
            json.put("_total_time", entity.getTotalTime());
            // A null value removes the key in org.json; fromJsonString reads a missing key as null.
            json.put("_woke_count", entity.getWokeCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the keys written before it are still returned.
        return json.toString();
    }

    /**
     * Every field is read; a missing key leaves only its own field null.
     */
    public static SleepRecord fromJsonString(String json) {
        SleepRecord entity = new SleepRecord();
        try {
            // Text that is not a JSON object throws here, and the catch returns a record with
            // every field null rather than failing.
            JSONObject jsonObject = new JSONObject(json);
            entity.setUid(jsonObject.optString("_uid", null));
            entity.setDate(jsonObject.optString("_date", null));
            entity.setSleep16Orig(jsonObject.optString("_sleep16Orig", null));
            entity.setRawData(jsonObject.optString("_raw_data", null));
            entity.setStayUpTime(jsonObject.optString("_stay_up_time", null));
            entity.setDeepTime(jsonObject.optString("_deep_time", null));
            entity.setLightTime(jsonObject.optString("_light_time", null));
            entity.setTotalTime(jsonObject.optString("_total_time", null));
            entity.setWokeCount(jsonObject.optString("_woke_count", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public String toString() {
        // Each field is wrapped in quotes, so a null field shows as 'null' inside them.
        return "SleepModle{_uid='" + this.uid + "', _date='" + this.date + "', _sleep16Orig='" + this.sleep16Orig + "', _raw_data='" + this.rawData + "', _stay_up_time='" + this.stayUpTime + "', _deep_time='" + this.deepTime + "', _light_time='" + this.lightTime + "', _total_time='" + this.totalTime + "', _woke_count='" + this.wokeCount + "'}";
    }
}
