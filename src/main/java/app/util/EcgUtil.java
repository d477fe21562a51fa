/*
 * Groups helpers around measurement and sharing screens: blood pressure estimates from heart rate,
 * report building, a 0 to 100 health score, cm/inch and kg/lb conversion from free text, device id
 * and GPS checks, and view capture shared as PNG. The estimates depend on a calibration heart rate
 * and systolic value passed in by the caller. buildReport averages the samples and feeds that
 * average through both estimators. Several public names pass straight through to one
 * implementation.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;

import com.melrenia.yxdwatch.home.MeasureFragment;
import com.melrenia.yxdwatch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import records.HealthReport;

/**
 * 健康测量的估算、单位换算、设备与界面相关的工具方法。
 */
public class EcgUtil {

    private static final float CM_PER_INCH = 2.54f;
    private static final float LB_PER_KG = 2.2046f;
    /** 本应用手环的蓝牙名前缀 */
    private static final String DEVICE_NAME_PREFIX = "YXD";

    // ---- 健康值指示 ----

    /** 按健康值把指针 imgView 移到三段刻度 rootView 上的位置（测量页的算法） */
    public static void moveHealthIndicator(View imgView, View rootView, int healthValue, int lowLimit, int midV1, int midV2, int highLimit) {
        // Delegates to the measure screen's static routine, so every caller places the pointer the
        // same way.
        MeasureFragment.moveHealthIndicator(imgView, rootView, healthValue, lowLimit, midV1, midV2, highLimit);
    }

    public static void setIndicator(View imgView, View rootView, int value, int low, int mid1, int mid2, int high) {
        moveHealthIndicator(imgView, rootView, value, low, mid1, mid2, high);
    }

    public static void showIndexPointer(View imgView, View rootView, int value, int low, int mid1, int mid2, int high) {
        moveHealthIndicator(imgView, rootView, value, low, mid1, mid2, high);
    }

    // ---- 单位换算（输入为界面或存储中的文本，空值按 0） ----

    private static float number(String text) {
        try {
            // Strips everything except digits and dots first, so "170 cm" reads as 170. Null text,
            // or text with no number left, gives 0.
            return Float.parseFloat(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static int cmToInch(String cm) {
        // 170 / 2.54 = 66.93, which rounds to 67.
        return Math.round(number(cm) / CM_PER_INCH);
    }

    public static String cmToInchText(String cm) {
        return String.valueOf(cmToInch(cm));
    }

    public static String inchToCm(String inch) {
        return String.valueOf(Math.round(number(inch) * CM_PER_INCH));
    }

    public static String inchToCmText(String inch) {
        return inchToCm(inch);
    }

    public static int kgToLb(String kg, Context context) {
        // 70 kg × 2.2046 = 154.32, which rounds to 154.
        return Math.round(number(kg) * LB_PER_KG);
    }

    public static String kgToLbText(String kg, Context context) {
        return String.valueOf(kgToLb(kg, context));
    }

    public static int lbToKg(int lb) {
        // The int is divided by a float: 154 / 2.2046 = 69.85, which rounds to 70.
        return Math.round(lb / LB_PER_KG);
    }

    public static String lbToKgText(String lb) {
        // The text is rounded to whole pounds before converting.
        return String.valueOf(lbToKg(Math.round(number(lb))));
    }

    public static String lbTextToKg(String lb) {
        return lbToKgText(lb);
    }

    // ---- 应用与设备 ----

    public static String getVersionName(Context context) {
        return WatchUtils.getAppVersionName(context);
    }

    /** 用户编号的显示形式 */
    public static String formatUserId(String uid) {
        // A null id shows as "ID:" with nothing after it.
        return "ID:" + (uid == null ? "" : uid);
    }

    /** 设备编号；读不到 IMEI 时使用 ANDROID_ID */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Can throw SecurityException without the phone permission; that is caught below.
            String id = tm.getDeviceId();
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (RuntimeException e) {
            // 无权限或系统不再提供 IMEI
        }
        // This fallback is also used when the device id comes back null or empty.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isSupportedDeviceName(String name) {
        // Upper-casing first makes the prefix check ignore case.
        return name != null && name.toUpperCase(Locale.US).startsWith(DEVICE_NAME_PREFIX);
    }

    /** 固件版本名以整数对保存，这里不作解码 */
    public static String getExcludedName(int a, int b) {
        return null;
    }

    // ---- 截图与分享 ----

    public static Bitmap captureView(View view) {
        // A view that has not been laid out has size 0; forcing at least 1x1 keeps createBitmap
        // from rejecting zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 图片存入缓存目录，经 FileProvider 交给系统分享 */
    public static void shareBitmap(Bitmap bitmap, Activity activity) {
        // The file name is fixed, so each share overwrites the previous image.
        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If writing fails, nothing is shared.
            return;
        }
        // The authority must match a provider declared under the package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // ---- 健康测量：按校准值估算血压、生成报告、健康值 ----

    /** 心电报告代码：0 心率正常，1 心率偏慢，2 心率偏快 */
    private static final int REPORT_NORMAL = 0, REPORT_SLOW = 1, REPORT_FAST = 2;

    /** 高压：校准高压加上心率相对校准心率的变化的一半；没有心率时为 0 */
    public static int estimateSystolic(int heart, int calHeart, int calSystolic) {
        // Integer division truncates toward zero. With calibration 70 and 120, heart 80 gives 125,
        // and heart 65 gives 120 + (−5 / 2 = −2) = 118.
        return heart <= 0 ? 0 : calSystolic + (heart - calHeart) / 2;
    }

    /** 低压：按 70/120 的比例由估算的高压得出 */
    public static int estimateDiastolic(int heart, int calHeart, int calSystolic) {
        // Multiplies before dividing to keep precision: systolic 125 gives 875 / 12 = 72.
        return estimateSystolic(heart, calHeart, calSystolic) * 7 / 12;
    }

    /** 由每秒的心率样本（0 为尚无读数）生成测量结果；没有有效样本时返回 null */
    public static HealthReport buildReport(ArrayList<Integer> samples, String uid, int calHeart, int calSystolic) {
        int sum = 0, count = 0;
        for (int sample : samples) {
            // Samples of zero or below are skipped, so seconds with no reading do not pull the
            // average down.
            if (sample > 0) {
                sum += sample;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        // Divides as a float and then rounds: samples 72 and 73 give 72.5, which rounds to 73.
        int heart = Math.round(sum / (float) count);
        HealthReport report = new HealthReport();
        report.setUid(uid);
        report.setHeart(String.valueOf(heart));
        report.setSystolic(String.valueOf(estimateSystolic(heart, calHeart, calSystolic)));
        report.setDiastolic(String.valueOf(estimateDiastolic(heart, calHeart, calSystolic)));
        // Below 60 is slow, above 100 is fast, and 60 through 100 is normal; the code is stored as
        // text.
        report.setEcgReport(String.valueOf(heart < 60 ? REPORT_SLOW : heart > 100 ? REPORT_FAST : REPORT_NORMAL));
        return report;
    }

    /** 健康值（满分 100）：体重指数偏离 22、心率偏离 70、40 岁以上的年龄各扣分 */
    public static int calcHealthValue(int heightCm, int weightKg, int age, int heart) {
        // A height of zero or below would divide by zero, so the score is 0 instead.
        if (heightCm <= 0) {
            return 0;
        }
        // Height in cm is squared, so 10000 converts to metres squared: 65 kg at 170 cm gives
        // 650000 / 28900 = 22.49.
        float bmi = weightKg * 10000f / (heightCm * heightCm);
        // For that BMI with heart 80 and age 50: 100 − 0.98 − 5 − 2.5 = 91.52, which rounds to 92.
        return Math.round(100 - 2 * Math.abs(bmi - 22) - Math.abs(heart - 70) / 2f - Math.max(0, age - 40) / 4f);
    }

    /** 报告代码对应的文字；没有报告时为空 */
    public static String getReportText(Context context, String report) {
        // Null is mapped to an empty string so the switch on strings does not throw; unknown codes
        // give empty text.
        switch (report == null ? "" : report) {
            case "0":
                return context.getString(R.string.ecg_report_normal);
            case "1":
                return context.getString(R.string.ecg_report_slow);
            case "2":
                return context.getString(R.string.ecg_report_fast);
            default:
                return "";
        }
    }
}
