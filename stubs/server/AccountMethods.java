/*
 * Part of the backend stand-in (see BackendServer): accounts, kept in BackendServer.users by c_uid.
 * Registration (rU) by e-mail or by a phone number whose SMS code was checked, the codes it issues
 * (gTC by SMS, sendEmailCode by e-mail; printed, and kept in codes for a test to read) and checks
 * (cTC, checkMailCode), the account check gCM, login with the password, third-party login gLTNB
 * (an account per platform id), password change uPWD and the device-info upload upd.
 */
package server;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AccountMethods {

    /** The fields a login answers with (absent ones as ""). */
    private static final String[] PROFILE = {"c_name", "c_nick", "c_birthday", "c_height", "c_weight", "c_sex",
            "c_mobile", "c_ydmb", "c_crt_tm", "c_password", "c_blood_pressure_level", "c_calibration_heart",
            "c_calibration_diastolic", "c_calibration_systolic", "c_wear_way"};

    /** The last code sent to each phone number or e-mail address and not yet checked. */
    public final Map<String, String> codes = new HashMap<>();
    /** Device-info uploads (upd) as sent. */
    public final List<JsonObject> devices = new ArrayList<>();
    /** Phone numbers whose code was checked (cTC), so they may register. */
    private final Set<String> verified = new HashSet<>();
    private final BackendServer server;
    private final Random random = new Random();
    private int nextUid = 1000;

    AccountMethods(BackendServer server) {
        this.server = server;
    }

    JsonObject call(String method, JsonObject data) {
        String account = BackendServer.string(data, data.has("c_mobile") ? "c_mobile" : "c_mail");
        String uid = find(data, "c_mobile", "c_mail");
        switch (method) {
            case "upd":
                devices.add(data);
                return BackendServer.result("1");
            case "gCM":
                JsonObject known = BackendServer.result(uid == null ? "0" : "1");
                known.addProperty("c_uid", uid);
                return known;
            case "gTC":
            case "sendEmailCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                System.out.println("Code for " + account + ": " + code);
                return BackendServer.result("1");
            case "cTC":
            case "checkMailCode":
                if (account.isEmpty() || !BackendServer.string(data, "c_tmp_cde").equals(codes.get(account))) {
                    return BackendServer.result("0");
                }
                codes.remove(account);
                verified.add(account);
                return BackendServer.result("1");
            case "rU":
                if (uid != null || account.isEmpty() || data.has("c_mobile") && !verified.remove(account)) {
                    return BackendServer.result("0");
                }
                JsonObject registered = BackendServer.result("1");
                registered.addProperty("c_uid", register(data));
                return registered;
            case "login":
                if (uid == null || !BackendServer.string(data, "c_password")
                        .equals(BackendServer.string(server.users.get(uid), "c_password"))) {
                    return BackendServer.result("0");
                }
                return profile(uid);
            case "uPWD":
                JsonObject user = server.users.get(BackendServer.string(data, "c_uid"));
                if (user == null || BackendServer.string(data, "c_password").isEmpty()) {
                    return BackendServer.result("0");
                }
                user.addProperty("c_password", BackendServer.string(data, "c_password"));
                return BackendServer.result("1");
            case "gLTNB":
                String idKey = null;
                for (String key : data.keySet()) {
                    if (key.startsWith("c_platform_only_") && !BackendServer.string(data, key).isEmpty()) {
                        idKey = key;
                    }
                }
                if (idKey == null) {
                    return BackendServer.result("0");
                }
                uid = find(data, idKey);
                return profile(uid != null ? uid : register(data));
            default:
                return BackendServer.result("0");
        }
    }

    /** The uid of the account whose value of one of these keys (non-empty) is the one in data, or null. */
    private String find(JsonObject data, String... keys) {
        for (Map.Entry<String, JsonObject> user : server.users.entrySet()) {
            for (String key : keys) {
                String value = BackendServer.string(data, key);
                if (!value.isEmpty() && value.equals(BackendServer.string(user.getValue(), key))) {
                    return user.getKey();
                }
            }
        }
        return null;
    }

    private String register(JsonObject data) {
        while (server.users.containsKey(String.valueOf(nextUid))) {
            nextUid++;
        }
        String uid = String.valueOf(nextUid);
        JsonObject user = data.deepCopy();
        user.addProperty("c_uid", uid);
        user.addProperty("c_crt_tm", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.users.put(uid, user);
        return uid;
    }

    /** result "1" with the account's profile in data. */
    private JsonObject profile(String uid) {
        JsonObject user = server.users.get(uid);
        JsonObject profile = new JsonObject();
        for (String key : PROFILE) {
            profile.addProperty(key, BackendServer.string(user, key));
        }
        profile.addProperty("c_uid", uid);
        JsonObject reply = BackendServer.result("1");
        reply.add("data", profile);
        return reply;
    }
}
