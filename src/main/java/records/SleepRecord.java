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
     * Writes every field under an underscore-prefixed key that fromJsonString reads back; renaming
     * a key on one side breaks the round trip.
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
            // A null value removes the key in org.json, so fromJsonString will later fail on
            // getString for that key.
            json.put("_woke_count", entity.getWokeCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fields are read in order, and the first missing or null key stops parsing; the record is
     * still returned with the earlier fields set and the rest null.
     */
    public static SleepRecord fromJsonString(String json) {
        SleepRecord entity = new SleepRecord();
        try {
            JSONObject jsonObject = new JSONObject(json);
            entity.setUid(jsonObject.getString("_uid"));
            entity.setDate(jsonObject.getString("_date"));
            entity.setSleep16Orig(jsonObject.getString("_sleep16Orig"));
            entity.setRawData(jsonObject.getString("_raw_data"));
            entity.setStayUpTime(jsonObject.getString("_stay_up_time"));
            entity.setDeepTime(jsonObject.getString("_deep_time"));
            entity.setLightTime(jsonObject.getString("_light_time"));
            entity.setTotalTime(jsonObject.getString("_total_time"));
            entity.setWokeCount(jsonObject.getString("_woke_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Lists every field, including raw data, so a printed record can be long.
     */
    @Override
    public String toString() {
        return "SleepModle{_uid='" + this.uid + "', _date='" + this.date + "', _sleep16Orig='" + this.sleep16Orig + "', _raw_data='" + this.rawData + "', _stay_up_time='" + this.stayUpTime + "', _deep_time='" + this.deepTime + "', _light_time='" + this.lightTime + "', _total_time='" + this.totalTime + "', _woke_count='" + this.wokeCount + "'}";
    }
}
