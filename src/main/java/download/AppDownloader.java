/*
 * Compares version strings and downloads files on a background thread. isNewVersion checks a
 * server version against the app's version name, which the constructor reads once. download
 * streams the URL to disk while updating the caller's ProgressDialog. It then opens the system
 * installer for an APK (no file name) or broadcasts TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS for a
 * firmware file. Either way it sends DOWNLOAD_FINISHED to the handler.
 */
package download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.EcgUtil;
import app.util.StepLimits;

/**
 * 新版本判断与文件下载：安装包下载到应用的下载目录后交给系统安装；
 * 固件（指定文件名时）下载到 StepLimits.FIRMWARE_DIR 并广播 TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS。
 * 下载结束时向调用者的 Handler 发送 what = 1。
 */
public class AppDownloader {

    /**
     * The what value, sent once per download after success or failure.
     */
    public static final int DOWNLOAD_FINISHED = 1;

    private final Context context;
    private final String currentVersion;

    public AppDownloader(Context context) {
        // Keeps the application context, so the background thread holds no Activity.
        this.context = context.getApplicationContext();
        this.currentVersion = EcgUtil.getVersionName(context);
    }

    /** latestVersion 比当前版本新时为 true，按 "." 分段逐段比较数字 */
    public boolean isNewVersion(String latestVersion) {
        if (latestVersion == null || latestVersion.trim().length() == 0) {
            return false;
        }
        // Example: latest 1.10.2 against current 1.9 compares 1 with 1, then 10 > 9, so it is
        // newer. Missing parts count as 0, so 1.9.0 against 1.9 returns false.
        String[] latest = latestVersion.trim().split("\\.");
        String[] current = currentVersion.split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int a = part(latest, i), b = part(current, i);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            // Non-digits are stripped first, so "2-beta" reads as 2. A part with no digits, or a
            // number too large for int, fails to parse and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void download(String url, ProgressDialog dialog, Handler handler) {
        download(url, dialog, handler, null);
    }

    /**
     * Returns at once; all the work, including updating and dismissing the ProgressDialog, happens
     * on the new thread.
     */
    public void download(final String url, final ProgressDialog dialog, final Handler handler, final String fileName) {
        new Thread() {
            @Override
            public void run() {
                // With no file name, the file takes the URL's last path segment and goes into the
                // app's external Downloads folder.
                File file = fileName == null
                        ? new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment())
                        : new File(StepLimits.FIRMWARE_DIR, fileName);
                boolean done = save(url, file, dialog);
                // Dismissed on both success and failure.
                dialog.dismiss();
                if (done) {
                    if (fileName == null) {
                        install(file);
                    } else {
                        context.sendBroadcast(new Intent("TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS"));
                    }
                }
                // Sent after the install intent or broadcast has gone out.
                handler.sendEmptyMessage(DOWNLOAD_FINISHED);
            }
        }.start();
    }

    private boolean save(String url, File file, ProgressDialog dialog) {
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length, so the max is kept at
            // least 1.
            dialog.setMax(Math.max(conn.getContentLength(), 1));
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n, total = 0;
                // The loop stops at the first read that returns 0 or less; -1 marks end of stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    dialog.setProgress(total);
                }
            } finally {
                // Runs even if reading or writing throws; try-with-resources closes both streams
                // before this.
                conn.disconnect();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void install(File apk) {
        // Exposes the file through the FileProvider whose authority is the package name plus
        // ".fileprovider"; getUriForFile throws if that provider doesn't cover the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required when starting an activity from an application context; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
