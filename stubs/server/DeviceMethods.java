/*
 * Part of the backend stand-in (see BackendServer): the watch firmware on offer. getCheckedFirmwareVersion
 * answers from firmware_version.properties; its download link names /firmware/<version>.zip, a Nordic
 * DFU package that the server builds from the files in firmware/ (manifest.json, the image and its
 * init packet).
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeviceMethods {

    /** The firmware on offer: firmware_new_version, update_content_en, update_content_zh_cn, force_update. */
    public final Properties firmware = new Properties();
    private static final String[] PACKAGE = {"manifest.json", "watch.bin", "watch.dat"};

    private final BackendServer server;

    DeviceMethods(BackendServer server) {
        this.server = server;
        try (InputStream in = DeviceMethods.class.getResourceAsStream("firmware_version.properties")) {
            firmware.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** getCheckedFirmwareVersion: the version on offer, isupdate "yes" when it is newer than c_upgrade_version. */
    JsonObject firmwareVersion(JsonObject data) {
        String version = firmware.getProperty("firmware_new_version");
        JsonObject reply = BackendServer.result("1");
        for (String key : firmware.stringPropertyNames()) {
            reply.addProperty(key, firmware.getProperty(key));
        }
        boolean newer = Integer.parseInt(version) > Integer.parseInt(BackendServer.string(data, "c_upgrade_version"));
        reply.addProperty("isupdate", newer ? "yes" : "no");
        reply.addProperty("firmware_download", server.url().replaceAll("/zh$", "/firmware/") + version + ".zip");
        return reply;
    }

    /** GET /firmware/<version>.zip: the package zipped from the files in firmware/. */
    void download(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : PACKAGE) {
                try (InputStream in = DeviceMethods.class.getResourceAsStream("firmware/" + name)) {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(in.readAllBytes());
                }
            }
        }
        byte[] bytes = zip.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
