/*
 * Stand-in for the app's backend server (not available here): a small HTTP server on a loopback
 * port. It takes the app's encrypted POSTs ({"body"|"data": <CryptUtils ciphertext>} holding
 * {c, m, data}), dispatches on m, keeps what it is sent in memory, and answers
 * {"result": <ciphertext of the reply JSON>}. Start it with `BackendServer [port]`.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import util.CryptUtils;

public class BackendServer {

    /** The key the app's RequestSender and BaseRequest use. */
    static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /** Accounts by c_uid: every profile field the app has sent for that account. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Uploaded sport sessions (uD), heart-rate alerts (eC) and daily health reports (hpi). */
    public final List<JsonObject> sportRecords = new ArrayList<>();
    public final List<JsonObject> heartRateAlerts = new ArrayList<>();
    public final List<JsonObject> healthReports = new ArrayList<>();
    /** The settings screens' methods and data: giosv, aFB and the app download. */
    public final SettingsMethods settings;
    /** Health measurements (postHealthData), each with c_uid, c_date, c_heart, c_systolic, c_diastolic, c_ecg_report. */
    public final List<JsonObject> healthData = new ArrayList<>();
    private final HealthMethods health = new HealthMethods(this);
    /** Warm tips by type (heart, en_heart, sleep, en_sleep), read from tips.properties. */
    public final Properties tips = new Properties();

    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("tips.properties")) {
            if (in != null) {
                tips.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        settings = new SettingsMethods(this);
        http.createContext("/download/", settings::download);
        http.createContext("/head/", home::serveHead);
        http.createContext("/firmware/", device::download);
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to set as WatchUtils.baseUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/zh";
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JsonObject post = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement cipher = post.has("body") ? post.get("body") : post.get("data");
            JsonObject request = JsonParser.parseString(CryptUtils.decrypt(cipher.getAsString(), KEY)).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(request.get("m").getAsString(), request.get("data"));
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("result", CryptUtils.encrypt(reply.toString(), KEY));
            answer = envelope.toString();
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + new com.google.gson.JsonPrimitive(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JsonObject dispatch(String method, JsonElement data) {
        switch (method) {
            case "uU":
                return updateUser(data.getAsJsonObject());
            case "uD":
                return keepForUser(sportRecords, data.getAsJsonObject().getAsJsonArray("mData"), data.getAsJsonObject());
            case "eC":
                return keepForUser(heartRateAlerts, null, data.getAsJsonObject());
            case "hpi":
                JsonArray reports = data.getAsJsonArray();
                return keepForUser(healthReports, reports, reports.get(0).getAsJsonObject());
            case "getDaySportData": return RecordMethods.daySport(this, data.getAsJsonObject());
            case "getWeekSportData": return RecordMethods.weekSport(this, data.getAsJsonObject());
            case "getMonthSportData": return RecordMethods.monthSport(this, data.getAsJsonObject());
            case "getDaySleepData": return RecordMethods.daySleep(this, data.getAsJsonObject());
            case "getWeekSleepData": return RecordMethods.weekSleep(this, data.getAsJsonObject());
            case "getMonthSleepData": return RecordMethods.monthSleep(this, data.getAsJsonObject());
            case "gTip":
                String tip = tips.getProperty(data.getAsJsonObject().get("type").getAsString());
                return tip == null ? result("0") : result("1", tip);
            case "giosv":
                return settings.appVersion();
            case "aFB":
                return keepForUser(settings.feedbacks, null, data.getAsJsonObject());
            case "postHealthData": return health.post(data);
            case "getHealthData": return health.latest(data);
            case "getHealthDataByPage": return health.page(data);
            case "deleteHealthData": return health.delete(data);
            case "gFRL": case "gUBK": case "aF": case "uFR": case "dFBU": case "gBXU": case "aFI": case "getFriendData":
            case "getWorldData": case "clickLike": case "getUserInfoNew": case "getHistoryRank": return friends.dispatch(method, data.getAsJsonObject());
            case "upd": case "gCM": case "gTC": case "cTC": case "sendEmailCode": case "checkMailCode": case "rU": case "login": case "uPWD": case "gLTNB":
                return accounts.call(method, data.getAsJsonObject());
            case "getCheckedFirmwareVersion": return device.firmwareVersion(data.getAsJsonObject());
            case "getHomepageInfo": case "getcontheart": case "getMyInfo": case "uH": case "upds": case "doUseTrace": case "queryWeatherByArea": case "queryWeatherForecast": case "queryCith": return home.dispatch(method, data.getAsJsonObject());
            default:
                return result("0");
        }
    }

    /** uU: any profile field sent for a known account is kept. */
    private JsonObject updateUser(JsonObject data) {
        JsonObject user = users.get(string(data, "c_uid"));
        if (user == null) {
            return result("0");
        }
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            user.add(field.getKey(), field.getValue());
        }
        return result("1");
    }

    /** Keeps an upload of a known account; uid is read from owner (or from the first element of list). */
    private JsonObject keepForUser(List<JsonObject> store, JsonArray list, JsonObject owner) {
        JsonObject first = list != null && list.size() > 0 ? list.get(0).getAsJsonObject() : owner;
        if (!users.containsKey(string(first, "c_uid"))) {
            return result("0");
        }
        store.add(owner);
        return result("1");
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject result(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        return reply;
    }

    static JsonObject result(String code, String data) {
        JsonObject reply = result(code);
        reply.addProperty("data", data);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("Backend stand-in listening at " + server.url());
    }

    /** Friendships, requests, likes and invitations (FriendMethods). */
    public final FriendMethods friends = new FriendMethods(this);

    /** Registration, codes, login and passwords (accounts kept in users). */
    public final AccountMethods accounts = new AccountMethods(this);

    /** The watch firmware on offer (getCheckedFirmwareVersion) and its package under /firmware/. */
    public final DeviceMethods device = new DeviceMethods(this);

    /** The home screens' methods and data (HomeMethods). */
    public final HomeMethods home = new HomeMethods(this);
}
