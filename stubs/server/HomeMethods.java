/*
 * Part of the backend stand-in (see BackendServer): the home screens' methods. The home page
 * (getHomepageInfo, getcontheart) and the Mine tab (getMyInfo) are answered from the daily reports
 * (hpi), measurements and profile the server keeps; uH keeps the avatar and serves it under /head/;
 * upds and doUseTrace are kept as sent; the weather (queryWeatherByArea, queryWeatherForecast) and
 * the city of a position (queryCith) come from weather.properties beside this class.
 */
package server;

import static server.BackendServer.result;
import static server.BackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HomeMethods {

    /** App info (upds) and usage traces (doUseTrace), as sent. */
    public final List<JsonObject> appInfos = new ArrayList<>(), traces = new ArrayList<>();
    /** Avatars by c_uid. */
    public final Map<String, byte[]> heads = new HashMap<>();
    public final Properties weather = new Properties();

    private final BackendServer server;

    HomeMethods(BackendServer server) throws IOException {
        this.server = server;
        try (InputStream in = HomeMethods.class.getResourceAsStream("weather.properties")) {
            weather.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    JsonObject dispatch(String method, JsonObject data) {
        JsonObject user = server.users.get(string(data, "c_uid"));
        switch (method) {
            case "getHomepageInfo": return user == null ? result("0") : homepage(data);
            case "getcontheart": return user == null ? result("0") : heart(data);
            case "getMyInfo": return user == null ? result("0") : myInfo(data, user);
            case "uH": return user == null ? result("0") : head(data);
            case "upds": return keep(appInfos, data);
            case "doUseTrace": return keep(traces, data);
            case "queryWeatherByArea": return weather(data, false);
            case "queryWeatherForecast": return weather(data, true);
            default: return city(data);
        }
    }

    /** The day's report (hpi) of the account, or null. */
    private JsonObject report(JsonObject data) {
        return RecordMethods.report(server, string(data, "c_uid"), string(data, "c_date"));
    }

    private JsonObject homepage(JsonObject data) {
        JsonObject report = report(data);
        JsonObject day = new JsonObject();
        day.addProperty("c_step", report == null ? "0" : string(report, "c_step"));
        day.addProperty("c_calorie", report == null ? "0" : string(report, "c_calorie"));
        day.addProperty("c_distance", report == null ? "0" : string(report, "c_distance"));
        day.addProperty("c_sleep_total_time", report == null ? "0" : string(report, "c_sleep"));
        day.addProperty("c_totalscore", report == null ? "" : string(report, "c_totalscore"));
        day.addProperty("c_step_24hour", report == null ? String.join(",", java.util.Collections.nCopies(24, "0"))
                : string(report, "c_motion"));
        JsonObject model = new JsonObject();
        for (int i = server.healthData.size() - 1; i >= 0; i--) {
            JsonObject measure = server.healthData.get(i);
            if (string(measure, "c_uid").equals(string(data, "c_uid"))) {
                model.addProperty("c_heart", string(measure, "c_heart"));
                model.addProperty("c_systolic", string(measure, "c_systolic"));
                model.addProperty("c_diastolic", string(measure, "c_diastolic"));
                break;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("homepage_data", day);
        reply.add("homepage_model", model);
        reply.addProperty("c_link_band", report == null ? "0" : "1");
        return ok(reply);
    }

    /** The day's heart rates as the watch synced them, or "no". */
    private JsonObject heart(JsonObject data) {
        JsonObject report = report(data);
        JsonObject reply = new JsonObject();
        reply.addProperty("c_288rawdata", report == null ? "no" : string(report, "c_totalscore"));
        return ok(reply);
    }

    private JsonObject myInfo(JsonObject data, JsonObject user) {
        int max = 0, sum = 0;
        float distance = 0;
        for (JsonObject report : server.healthReports) {
            if (string(report, "c_uid").equals(string(data, "c_uid"))) {
                int steps = Integer.parseInt(string(report, "c_step"));
                max = Math.max(max, steps);
                sum += steps;
                distance += Float.parseFloat(string(report, "c_distance").replace(',', '.'));
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("c_step_max", String.valueOf(max));
        info.addProperty("c_distance_sum", String.valueOf(distance));
        info.addProperty("c_step_sum", String.valueOf(sum));
        info.addProperty("c_ydmb", string(user, "c_ydmb"));
        info.addProperty("c_sleep_target", string(user, "c_sleep_target"));
        info.addProperty("c_head", heads.containsKey(string(data, "c_uid")) ? headUrl(string(data, "c_uid")) : "");
        for (String state : new String[]{"c_mobile_state", "c_weixin_state", "c_weibo_state", "c_qq_state",
                "c_facebook_state", "c_twitter_state"}) {
            info.addProperty(state, "0");
        }
        JsonObject reply = new JsonObject();
        reply.add("data", info);
        return ok(reply);
    }

    private String headUrl(String uid) {
        return server.url().replaceAll("/zh$", "/head/") + uid + ".png";
    }

    private JsonObject head(JsonObject data) {
        String uid = string(data, "c_uid");
        heads.put(uid, Base64.getMimeDecoder().decode(string(data, "file_bytes")));
        JsonObject reply = new JsonObject();
        reply.addProperty("head_url", headUrl(uid));
        return ok(reply);
    }

    /** GET /head/<uid>.png: the avatar uH kept, otherwise the friends' plain head picture. */
    void serveHead(HttpExchange exchange) throws IOException {
        byte[] bytes = heads.get(exchange.getRequestURI().getPath().replaceAll("^/head/|\\.png$", ""));
        if (bytes == null) {
            server.friends.head(exchange);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = result("1");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject keep(List<JsonObject> store, JsonObject data) {
        store.add(data);
        return result("1");
    }

    /** area "city|lon,lat": the city's weather today, or (forecast) every day of the file. */
    private JsonObject weather(JsonObject data, boolean forecast) {
        String[] area = string(data, "area").split("\\|");
        String days = weather.getProperty(area[0] + ".days");
        if (days == null && area.length > 1) {
            String[] lonLat = area[1].split(",");
            days = weather.getProperty(nearest(lonLat[1], lonLat[0]) + ".days");
        }
        if (days == null) {
            return result("0");
        }
        JsonArray list = new JsonArray();
        String[] entries = days.split(";");
        for (int i = 0; i < (forecast ? entries.length : 1); i++) {
            String[] f = entries[i].split(",");
            JsonObject day = new JsonObject();
            day.addProperty("c_date", LocalDate.now().plusDays(i).toString());
            day.addProperty("c_type", f[0]);
            day.addProperty("c_aqi", f[1]);
            day.addProperty("c_air_quality", f[2]);
            day.addProperty("c_now_temp", f[3]);
            day.addProperty("c_low_temp", f[4]);
            day.addProperty("c_high_temp", f[5]);
            list.add(day);
        }
        JsonObject reply = result("1");
        reply.add("data", forecast ? list : list.get(0));
        return reply;
    }

    /** queryCith {lat, lon}: the nearest city of the file. */
    private JsonObject city(JsonObject data) {
        String city = nearest(string(data, "lat"), string(data, "lon"));
        if (city == null) {
            return result("0");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("location", city);
        return ok(reply);
    }

    private String nearest(String lat, String lon) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
            for (String key : weather.stringPropertyNames()) {
                if (key.endsWith(".location")) {
                    String[] at = weather.getProperty(key).split(",");
                    double d = Math.hypot(la - Double.parseDouble(at[0]), lo - Double.parseDouble(at[1]));
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = key.substring(0, key.length() - ".location".length());
                    }
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return best;
    }
}
