/*
 * Part of the backend stand-in (see BackendServer): friends. It keeps friendships and requests
 * (c_fid, c_src_uid, c_des_uid, c_message, c_state "2" pending or "1" friends), the likes of each day
 * and the SMS invitations, and reads each user's daily steps from the hpi days the server keeps.
 * A user's name is c_nick (or c_name), and every user's head is served under /head/<uid>.png.
 */
package server;

import static server.BackendServer.result;
import static server.BackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class FriendMethods {

    private final BackendServer server;
    /** Friend requests and friendships. */
    public final List<JsonObject> friendships = new ArrayList<>();
    /** Likes as "date|from uid|to uid". */
    public final Set<String> likes = new HashSet<>();
    /** SMS invitations (aFI) as sent. */
    public final List<JsonObject> invites = new ArrayList<>();
    private int nextFid = 1;

    FriendMethods(BackendServer server) {
        this.server = server;
    }

    JsonObject dispatch(String method, JsonObject data) {
        String uid = string(data, "c_uid");
        switch (method) {
            case "gFRL": return requests(string(data, "c_des_uid"));
            case "gUBK": return search(uid, string(data, "c_key"));
            case "aF": return request(data);
            case "uFR": return answer(string(data, "c_fid"), "1".equals(string(data, "c_agree")));
            case "dFBU": return delete(string(data, "c_src_uid"), string(data, "c_des_uid"));
            case "gBXU": return contacts(uid, string(data, "contacts"));
            case "aFI":
                invites.add(data);
                return result("1");
            case "getFriendData": return ranking(uid, data.has("c_data_tm") ? string(data, "c_data_tm") : today(), false);
            case "getWorldData": return ranking(uid, data.has("c_data_tm") ? string(data, "c_data_tm") : today(), true);
            case "clickLike": return like(string(data, "c_src_uid"), uid, "1".equals(string(data, "c_islike")));
            case "getUserInfoNew": return day(uid);
            case "getHistoryRank": return history(uid);
            default: return result("0");
        }
    }

    /** gFRL: the requests waiting for uid's answer. */
    private JsonObject requests(String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject link : friendships) {
            if (uid.equals(string(link, "c_des_uid")) && "2".equals(string(link, "c_state"))) {
                JsonObject request = user(string(link, "c_src_uid"));
                request.addProperty("c_fid", string(link, "c_fid"));
                request.addProperty("c_message", string(link, "c_message"));
                list.add(request);
            }
        }
        return reply(list);
    }

    /** gUBK: the other users whose name, mobile or uid holds the key, with uid's state to each. */
    private JsonObject search(String uid, String key) {
        JsonArray list = new JsonArray();
        for (String other : server.users.keySet()) {
            JsonObject user = user(other);
            if (!other.equals(uid) && !key.isEmpty() && (string(user, "c_name").contains(key)
                    || string(user, "c_mobile").contains(key) || other.equals(key))) {
                user.addProperty("c_rq_state", state(uid, other));
                list.add(user);
            }
        }
        return reply(list);
    }

    /** aF: a request from src to des, unless one is there already. */
    private JsonObject request(JsonObject data) {
        String src = string(data, "c_src_uid");
        String des = string(data, "c_des_uid");
        if (!server.users.containsKey(src) || !server.users.containsKey(des) || src.equals(des) || link(src, des) != null) {
            return result("0");
        }
        JsonObject link = new JsonObject();
        link.addProperty("c_fid", String.valueOf(nextFid++));
        link.addProperty("c_src_uid", src);
        link.addProperty("c_des_uid", des);
        link.addProperty("c_message", string(data, "c_message"));
        link.addProperty("c_state", "2");
        friendships.add(link);
        return result("1");
    }

    /** uFR: accepting makes the two friends; declining drops the request. */
    private JsonObject answer(String fid, boolean agree) {
        for (JsonObject link : friendships) {
            if (fid.equals(string(link, "c_fid")) && "2".equals(string(link, "c_state"))) {
                if (agree) {
                    link.addProperty("c_state", "1");
                } else {
                    friendships.remove(link);
                }
                return result("1");
            }
        }
        return result("0");
    }

    /** dFBU: ends the friendship (or request) between the two, either way round. */
    private JsonObject delete(String src, String des) {
        return result(friendships.remove(link(src, des)) ? "1" : "0");
    }

    /** gBXU: the registered users among the numbers, with uid's state to each. */
    private JsonObject contacts(String uid, String numbers) {
        List<String> mobiles = Arrays.asList(numbers.split(","));
        JsonArray list = new JsonArray();
        for (String other : server.users.keySet()) {
            JsonObject user = user(other);
            if (mobiles.contains(string(user, "c_mobile"))) {
                user.addProperty("c_state", state(uid, other));
                list.add(user);
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_data", list);
        return reply(data);
    }

    /** getFriendData / getWorldData: uid and its friends (or everyone) by the day's steps, most first. */
    private JsonObject ranking(String uid, String date, boolean world) {
        List<JsonObject> rows = new ArrayList<>();
        for (String other : server.users.keySet()) {
            JsonObject link = link(uid, other);
            boolean friend = link != null && "1".equals(string(link, "c_state"));
            if (world || friend || other.equals(uid)) {
                JsonObject row = user(other);
                row.addProperty("c_fid", friend ? string(link, "c_fid") : "");
                row.addProperty("c_src_uid", friend ? string(link, "c_src_uid") : uid);
                row.addProperty("c_des_uid", friend ? string(link, "c_des_uid") : other);
                row.addProperty("c_step", String.valueOf(steps(other, date)));
                row.addProperty("c_like_times", String.valueOf(likesOf(other, date)));
                row.addProperty("c_clicklike", likes.contains(date + "|" + uid + "|" + other) ? "1" : "0");
                row.addProperty("c_src_remark", "");
                row.addProperty("c_des_remark", "");
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(string(b, "c_step")) - Integer.parseInt(string(a, "c_step")));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("friend_data", list);
        return reply(data);
    }

    /** clickLike: one like a day from src to des; "0" takes it back. */
    private JsonObject like(String src, String des, boolean like) {
        String key = today() + "|" + src + "|" + des;
        return result((like ? likes.add(key) : likes.remove(key)) ? "1" : "0");
    }

    /** getUserInfoNew: the user's latest measurement and latest day (steps, sleep) with its goal. */
    private JsonObject day(String uid) {
        if (!server.users.containsKey(uid)) {
            return result("0");
        }
        JsonObject day = new JsonObject();
        for (JsonObject record : server.healthData) {
            if (uid.equals(string(record, "c_uid")) && string(record, "c_date").compareTo(string(day, "c_health_date")) >= 0) {
                day.addProperty("c_heart_last", string(record, "c_heart"));
                day.addProperty("c_systolic", string(record, "c_systolic"));
                day.addProperty("c_diastolic", string(record, "c_diastolic"));
                day.addProperty("c_ecg_report", string(record, "c_ecg_report"));
                day.addProperty("c_health_date", string(record, "c_date"));
            }
        }
        JsonObject report = latestReport(uid);
        if (report != null) {
            day.addProperty("c_step", string(report, "c_step"));
            day.addProperty("c_calorie", string(report, "c_calorie"));
            day.addProperty("c_distance", string(report, "c_distance"));
            day.addProperty("c_sport_date", string(report, "c_date"));
            day.addProperty("c_sleep_total_time", string(report, "c_sleep"));
            day.addProperty("c_stay_up_time", String.valueOf(RecordMethods.stages(string(report, "c_sleep_original"))[0]));
            day.addProperty("c_sleep_date", string(report, "c_date"));
        }
        day.addProperty("c_ydmb", string(server.users.get(uid), "c_ydmb"));
        JsonObject data = new JsonObject();
        data.add("day_data", day);
        return reply(data);
    }

    /** getHistoryRank: uid's place among itself and its friends on each past day it has steps, newest first. */
    private JsonObject history(String uid) {
        JsonArray list = new JsonArray();
        for (LocalDate date = LocalDate.parse(today()).minusDays(1); date.isAfter(LocalDate.parse(today()).minusDays(31));
                date = date.minusDays(1)) {
            if (report(uid, date.toString()) != null) {
                JsonArray rows = ranking(uid, date.toString(), false).getAsJsonObject("data").getAsJsonArray("friend_data");
                for (int i = 0; i < rows.size(); i++) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    if (uid.equals(string(row, "c_uid"))) {
                        JsonObject record = new JsonObject();
                        record.addProperty("c_date", date + " 00:00:00");
                        record.addProperty("c_step", string(row, "c_step"));
                        record.addProperty("c_like_count", string(row, "c_like_times"));
                        record.addProperty("c_rank", String.valueOf(i + 1));
                        list.add(record);
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("data_array", list);
        return reply(data);
    }

    /** GET /head/<uid>.png: a plain head picture, one colour per user. */
    void head(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** "1" friends, "3" uid's request is out, "2" a request to uid waits, "0" none. */
    private String state(String uid, String other) {
        JsonObject link = link(uid, other);
        if (link == null) {
            return "0";
        }
        return "1".equals(string(link, "c_state")) ? "1" : uid.equals(string(link, "c_src_uid")) ? "3" : "2";
    }

    private JsonObject link(String a, String b) {
        for (JsonObject link : friendships) {
            String src = string(link, "c_src_uid");
            String des = string(link, "c_des_uid");
            if (src.equals(a) && des.equals(b) || src.equals(b) && des.equals(a)) {
                return link;
            }
        }
        return null;
    }

    /** The public part of a user: c_uid, c_name, c_head, c_mobile. */
    private JsonObject user(String uid) {
        JsonObject profile = server.users.get(uid);
        JsonObject user = new JsonObject();
        user.addProperty("c_uid", uid);
        user.addProperty("c_name", profile.has("c_nick") ? string(profile, "c_nick") : string(profile, "c_name"));
        user.addProperty("c_head", server.url().replaceAll("/zh$", "/head/") + uid + ".png");
        user.addProperty("c_mobile", string(profile, "c_mobile"));
        return user;
    }

    private int steps(String uid, String date) {
        JsonObject report = report(uid, date);
        return report == null || string(report, "c_step").isEmpty() ? 0 : Integer.parseInt(string(report, "c_step"));
    }

    private int likesOf(String uid, String date) {
        int count = 0;
        for (String like : likes) {
            count += like.startsWith(date + "|") && like.endsWith("|" + uid) ? 1 : 0;
        }
        return count;
    }

    private JsonObject report(String uid, String date) {
        return RecordMethods.report(server, uid, date);
    }

    private JsonObject latestReport(String uid) {
        JsonObject latest = null;
        for (JsonObject report : server.healthReports) {
            if (uid.equals(string(report, "c_uid")) && (latest == null || string(report, "c_date").compareTo(string(latest, "c_date")) >= 0)) {
                latest = report;
            }
        }
        return latest;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static JsonObject reply(JsonElement data) {
        JsonObject reply = result("1");
        reply.add("data", data);
        return reply;
    }
}
