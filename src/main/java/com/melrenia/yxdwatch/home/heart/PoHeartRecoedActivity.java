/*
 * Old heart-rate mode of the same screen. It reads the hourly values from the homepage reply, and
 * an empty string when that reply has no homepage_data object.
 */
package com.melrenia.yxdwatch.home.heart;

import org.json.JSONObject;

/**
 * 今天的心率（旧心率模式）：getHomepageInfo 里手环同步的每小时心率 c_totalscore
 */
public class PoHeartRecoedActivity extends NewHeartRecoedActivity {

    @Override
    protected String method() {
        return "getHomepageInfo";
    }

    @Override
    protected String heartValues(JSONObject data) {
        JSONObject day = data.optJSONObject("homepage_data");
        return day == null ? "" : day.optString("c_totalscore");
    }
}
