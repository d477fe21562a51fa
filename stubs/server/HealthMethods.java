/*
 * Part of the backend stand-in (see BackendServer): the health measurements. What postHealthData
 * sends is kept per user and date; getHealthData, getHealthDataByPage and deleteHealthData read and
 * remove it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class HealthMethods {

    private final BackendServer server;

    HealthMethods(BackendServer server) {
        this.server = server;
    }

    /** data: a JSON string (or array) of measurements, each with c_uid, c_date, c_heart, c_systolic, ... */
    JsonObject post(JsonElement data) {
        JsonArray list = parse(data).getAsJsonArray();
        for (JsonElement element : list) {
            JsonObject record = parse(element).getAsJsonObject();
            if (!server.users.containsKey(BackendServer.string(record, "c_uid"))) {
                return BackendServer.result("0");
            }
            server.healthData.add(record);
        }
        return BackendServer.result("1");
    }

    /** data: {"c_uid"} (also as a JSON string); the user's latest measurement. */
    JsonObject latest(JsonElement data) {
        List<JsonObject> records = recordsOf(BackendServer.string(parse(data).getAsJsonObject(), "c_uid"), "");
        return reply(records.isEmpty() ? records : records.subList(0, 1));
    }

    /** data: {c_uid, c_date (a day), page, pagesize}; that day's measurements, newest first. */
    JsonObject page(JsonElement data) {
        JsonObject query = parse(data).getAsJsonObject();
        List<JsonObject> records = recordsOf(BackendServer.string(query, "c_uid"), BackendServer.string(query, "c_date"));
        int size = query.get("pagesize").getAsInt();
        int from = Math.min(records.size(), (query.get("page").getAsInt() - 1) * size);
        return reply(records.subList(from, Math.min(records.size(), from + size)));
    }

    /** data: [{c_uid, c_date}, ...]; removes those measurements. */
    JsonObject delete(JsonElement data) {
        int before = server.healthData.size();
        for (JsonElement element : parse(data).getAsJsonArray()) {
            JsonObject key = element.getAsJsonObject();
            server.healthData.removeIf(record -> BackendServer.string(record, "c_uid").equals(BackendServer.string(key, "c_uid"))
                    && BackendServer.string(record, "c_date").equals(BackendServer.string(key, "c_date")));
        }
        return BackendServer.result(server.healthData.size() < before ? "1" : "0");
    }

    /** The user's measurements whose date starts with day, newest first. */
    private List<JsonObject> recordsOf(String uid, String day) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : server.healthData) {
            if (BackendServer.string(record, "c_uid").equals(uid) && BackendServer.string(record, "c_date").startsWith(day)) {
                records.add(record);
            }
        }
        records.sort((a, b) -> BackendServer.string(b, "c_date").compareTo(BackendServer.string(a, "c_date")));
        return records;
    }

    private static JsonObject reply(List<JsonObject> records) {
        JsonArray list = new JsonArray();
        records.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("health_data", list);
        JsonObject reply = BackendServer.result("1");
        reply.add("data", data);
        return reply;
    }

    /** The app sends some data as JSON text inside a string. */
    private static JsonElement parse(JsonElement data) {
        return data.isJsonPrimitive() ? JsonParser.parseString(data.getAsString()) : data;
    }
}
