/*
 * Checks runtime permissions and requests missing ones in one step. Each public check passes its
 * permissions and request code to one private helper. The helper stops at the first missing
 * permission and asks for the whole group at once. On newer platform versions, the storage checks
 * take shortcuts that start no request.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：已授权时返回 true；未授权时发起申请（请求码 101 定位、102 存储、103 相机、104 电话状态、
 * 107 全部文件）并返回 false，结果回到调用者的 onRequestPermissionsResult。
 */
public class LocationPermission {

    private static boolean check(Activity activity, int requestCode, String... permissions) {
        for (String p : permissions) {
            // The whole group is requested, not only the missing permission, so both location
            // permissions come back together under code 101.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Activity activity) {
        return check(activity, 101, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean check(Activity activity) {
        return hasLocationPermission(activity);
    }

    /** Android Q 起应用只写自己的存储目录，不再需要存储权限 */
    public static boolean hasStoragePermission(Activity activity) {
        // On Q and later this returns true without asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || check(activity, 102, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Activity activity) {
        return check(activity, 103, Manifest.permission.CAMERA);
    }

    public static boolean hasPhoneStatePermission(Activity activity) {
        return check(activity, 104, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasAllFilesPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R on, all-files access is a special grant that requestPermissions cannot give;
            // this only reports the current state and starts no request.
            return Environment.isExternalStorageManager();
        }
        // Older versions fall back to the write-storage permission, requested under code 107 so
        // its result can be told apart from code 102.
        return check(activity, 107, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
