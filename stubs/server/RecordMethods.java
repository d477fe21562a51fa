/*
 * Part of the backend stand-in (see BackendServer): the six record queries, exercise and sleep by
 * day, week and month, answered from the daily health reports (hpi) the server keeps. A day with no
 * report is "havedata":"no" and is left out of week and month lists.
 */
package server;

import static server.BackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

final class RecordMethods {

    private RecordMethods() {
    }

    static JsonObject daySport(BackendServer server, JsonObject data) {
        JsonObject report = report(server, string(data, "c_uid"), string(data, "c_date"));
        JsonObject day = sport(report);
        day.addProperty("havedata", report == null ? "no" : "yes");
        day.addProperty("c_sport_target", string(user(server, data), "c_ydmb"));
        day.addProperty("c_step_24", report == null ? "" : string(report, "c_motion"));
        return reply("day_data", day);
    }

    static JsonObject weekSport(BackendServer server, JsonObject data) {
        JsonArray week = new JsonArray();
        for (JsonObject report : week(server, data)) {
            week.add(sport(report));
        }
        return reply("week_data", week);
    }

    static JsonObject monthSport(BackendServer server, JsonObject data) {
        JsonArray month = new JsonArray();
        for (JsonObject report : month(server, data)) {
            month.add(sport(report));
        }
        return reply("month_data", month);
    }

    static JsonObject daySleep(BackendServer server, JsonObject data) {
        JsonObject report = report(server, string(data, "c_uid"), string(data, "c_date"));
        JsonObject day = sleep(server, data, report);
        day.addProperty("havedata", report == null ? "no" : "yes");
        if (report != null) {
            int[] stages = stages(string(report, "c_sleep_original"));
            day.addProperty("c_sleep_original", string(report, "c_sleep_original"));
            day.addProperty("c_deep_sleep_time", String.valueOf(stages[2]));
            day.addProperty("c_light_sleep_time", String.valueOf(stages[1]));
            day.addProperty("c_wake_up_times", String.valueOf(stages[3]));
            day.addProperty("c_sleep_top_heartrate", string(report, "c_sleep_top_heartrate"));
        }
        return reply("day_data", day);
    }

    static JsonObject weekSleep(BackendServer server, JsonObject data) {
        JsonArray week = new JsonArray();
        for (JsonObject report : week(server, data)) {
            week.add(sleep(server, data, report));
        }
        return reply("week_data", week);
    }

    static JsonObject monthSleep(BackendServer server, JsonObject data) {
        JsonArray month = new JsonArray();
        for (JsonObject report : month(server, data)) {
            month.add(sleep(server, data, report));
        }
        return reply("month_data", month);
    }

    /** The newest report of uid for date (yyyy-MM-dd), or null. */
    static JsonObject report(BackendServer server, String uid, String date) {
        for (int i = server.healthReports.size() - 1; i >= 0; i--) {
            JsonObject report = server.healthReports.get(i);
            if (uid.equals(string(report, "c_uid")) && date.equals(string(report, "c_date"))) {
                return report;
            }
        }
        return null;
    }

    /** The reports of the days running to c_date: "days" of them. */
    private static List<JsonObject> week(BackendServer server, JsonObject data) {
        LocalDate last = LocalDate.parse(string(data, "c_date"));
        return reports(server, data, last.minusDays(Integer.parseInt(string(data, "days")) - 1), last);
    }

    /** The reports of the month c_date (yyyy-MM). */
    private static List<JsonObject> month(BackendServer server, JsonObject data) {
        YearMonth month = YearMonth.parse(string(data, "c_date"));
        return reports(server, data, month.atDay(1), month.atEndOfMonth());
    }

    private static List<JsonObject> reports(BackendServer server, JsonObject data, LocalDate first, LocalDate last) {
        List<JsonObject> reports = new ArrayList<>();
        for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
            JsonObject report = report(server, string(data, "c_uid"), date.toString());
            if (report != null) {
                reports.add(report);
            }
        }
        return reports;
    }

    private static JsonObject sport(JsonObject report) {
        JsonObject day = new JsonObject();
        for (String key : new String[] {"c_date", "c_step", "c_calorie", "c_distance"}) {
            day.addProperty(key, report == null ? "" : string(report, key));
        }
        return day;
    }

    /** A night's figures; c_reserved_field_1 is the average of the day's heart rates. */
    private static JsonObject sleep(BackendServer server, JsonObject data, JsonObject report) {
        JsonObject night = new JsonObject();
        String target = string(user(server, data), "c_sleep_target");
        night.addProperty("c_sleep_target", target.isEmpty() ? "480" : target);
        if (report != null) {
            int sum = 0;
            int count = 0;
            for (String heart : string(report, "c_totalscore").split(",")) {
                if (!heart.isEmpty() && Integer.parseInt(heart) > 0) {
                    sum += Integer.parseInt(heart);
                    count++;
                }
            }
            night.addProperty("c_date", string(report, "c_date"));
            night.addProperty("c_sleep_total_time", string(report, "c_sleep"));
            night.addProperty("c_stay_up_time", String.valueOf(stages(string(report, "c_sleep_original"))[0]));
            night.addProperty("c_reserved_field_1", String.valueOf(count == 0 ? 0 : sum / count));
        }
        return night;
    }

    /**
     * Minutes awake, light and deep, and the times woken, from the app's sleep JSON (with '*' for '"'):
     * {sleepDataItems: [{startTime: "HH:mm", sleepState: 0 awake | 1 light | 2 deep}, ...]}, where each
     * stage lasts until the next one starts.
     */
    static int[] stages(String original) {
        int[] stages = new int[4];
        if (original.isEmpty()) {
            return stages;
        }
        JsonArray items = JsonParser.parseString(original.replace('*', '"')).getAsJsonObject()
                .getAsJsonArray("sleepDataItems");
        for (int i = 0; i + 1 < items.size(); i++) {
            int state = items.get(i).getAsJsonObject().get("sleepState").getAsInt();
            int minutes = minute(items.get(i + 1)) - minute(items.get(i));
            stages[state] += minutes < 0 ? minutes + 1440 : minutes;
            stages[3] += state == 0 ? 1 : 0;
        }
        return stages;
    }

    private static int minute(JsonElement item) {
        String[] time = item.getAsJsonObject().get("startTime").getAsString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private static JsonObject user(BackendServer server, JsonObject data) {
        JsonObject user = server.users.get(string(data, "c_uid"));
        return user == null ? new JsonObject() : user;
    }

    private static JsonObject reply(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        JsonObject reply = BackendServer.result("1");
        reply.add("data", data);
        return reply;
    }
}
