/*
 * Holds one ECG report entry as three strings (uid, date and report text). Builds a list of these
 * entries from a server reply shaped as data.health_data, an array of objects keyed c_uid,
 * c_ecg_report and c_date. getDecodedDate passes the stored date through DateUtils.formatDate,
 * while getDate returns the raw value.
 */
package records;

import app.util.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电诊断报告
 */
public class EcgReport {

    String uid;
    String date;
    String presentation;

    public String getPresentation() {
        return this.presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getDate() {
        return this.date;
    }

    public String getDecodedDate() {
        return DateUtils.formatDate(this.date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "PresentationModle{_c_uid='" + this.uid + "', _c_date='" + this.date + "', _c_presentation='" + this.presentation + "'}";
    }

    /**
     * Returns an empty list when "health_data" is empty, and null as soon as any entry lacks
     * "c_uid" or the reply cannot be read, discarding entries already parsed.
     */
    public static ArrayList<EcgReport> parseReports(JSONObject json) {
        ArrayList<EcgReport> ecgReports = new ArrayList<>();

        try {
            String healthListStr = json.getJSONObject("data").getJSONArray("health_data").toString();
            System.out.println("解析数据  health_data = " + healthListStr);
            // The array is turned into text and parsed again, which gives a separate copy to
            // iterate over.
            JSONArray healthList = new JSONArray(healthListStr);
            for (int i = 0; i < healthList.length(); i++) {
                // An element that is not an object raises ClassCastException, which the
                // JSONException handler does not catch, so the exception leaves this method.
                JSONObject temp = (JSONObject) healthList.get(i);
                System.out.println("解析数据  temp = " + temp.toString());

                EcgReport entity = new EcgReport();
                if (!temp.has("c_uid")) {
                    return null;
                }
                entity.setUid(temp.getString("c_uid"));
                // If c_uid is present but c_ecg_report or c_date is missing, a JSONException is
                // thrown here and the whole call returns null.
                entity.setPresentation(temp.getString("c_ecg_report"));
                entity.setDate(temp.getString("c_date"));
                if (!ecgReports.contains(entity)) {
                    ecgReports.add(entity);
                }
            }
        } catch (JSONException e) {
            System.out.println("解析数据001 = " + "解析错误");
            e.printStackTrace();
            return null;
        }
        return ecgReports;
    }
}
