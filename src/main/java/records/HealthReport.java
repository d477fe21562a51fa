/*
 * Turns a server reply into the newest health measurement. It takes the data.health_data array
 * through HeartRecord.healthData and copies the first element's heart rate, blood pressure and ECG
 * text into a holder of plain strings. The setters run no checks, so the values stay as the server
 * sent them.
 */
package records;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次健康测量的结果：心率、高压、低压与心电报告
 */
public class HealthReport {

    String uid;
    /**
     * The "0" and "" defaults matter only for objects built elsewhere, because fromJson sets all
     * five fields.
     */
    String heart = "0";
    String systolic = "0";
    String diastolic = "0";
    String ecgReport = "";

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeart() {
        return this.heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public String getSystolic() {
        return this.systolic;
    }

    public void setSystolic(String systolic) {
        this.systolic = systolic;
    }

    public String getDiastolic() {
        return this.diastolic;
    }

    public void setDiastolic(String diastolic) {
        this.diastolic = diastolic;
    }

    public String getEcgReport() {
        return this.ecgReport;
    }

    public void setEcgReport(String ecgReport) {
        this.ecgReport = ecgReport;
    }

    /**
     * getHealthData 的回复：data.health_data 的第一条（最新一次测量）；没有数据时返回 null
     */
    public static HealthReport fromJson(JSONObject json) {
        JSONArray list = HeartRecord.healthData(json);
        // optJSONObject(0) is null when the first element is not an object, so that case also
        // returns null.
        JSONObject latest = list == null ? null : list.optJSONObject(0);
        if (latest == null) {
            return null;
        }
        HealthReport report = new HealthReport();
        report.setUid(latest.optString("c_uid"));
        report.setHeart(latest.optString("c_heart", "0"));
        report.setSystolic(latest.optString("c_systolic", "0"));
        report.setDiastolic(latest.optString("c_diastolic", "0"));
        report.setEcgReport(latest.optString("c_ecg_report"));
        return report;
    }

    public static HealthReport parse(JSONObject json) {
        return fromJson(json);
    }
}
