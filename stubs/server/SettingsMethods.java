/*
 * Part of the backend stand-in (see BackendServer): the settings screens' methods. giosv offers the
 * app version read from app_version.properties, whose download link names a file beside it that
 * the server serves under /download/; aFB keeps the feedback of a known account.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SettingsMethods {

    /** The version on offer: and_ver, app_download_link (a file name), update_content_*, force_update. */
    public final Properties appVersion = new Properties();
    /** Feedback (aFB) as sent. */
    public final List<JsonObject> feedbacks = new ArrayList<>();

    private final BackendServer server;

    SettingsMethods(BackendServer server) throws IOException {
        this.server = server;
        try (InputStream in = SettingsMethods.class.getResourceAsStream("app_version.properties")) {
            appVersion.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** giosv: the version on offer, its link pointing at this server's /download/. */
    JsonObject appVersion() {
        JsonObject reply = BackendServer.result("1");
        for (String key : appVersion.stringPropertyNames()) {
            reply.addProperty(key, appVersion.getProperty(key));
        }
        reply.addProperty("app_download_link", server.url().replaceAll("/zh$", "/download/")
                + appVersion.getProperty("app_download_link"));
        return reply;
    }

    /** GET /download/<name>: a file beside this class. */
    void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        try (InputStream in = SettingsMethods.class.getResourceAsStream(name)) {
            byte[] bytes = in == null || name.contains("/") ? null : in.readAllBytes();
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
        exchange.close();
    }
}
