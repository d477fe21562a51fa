/*
 * Stores one integer setting under the key find_phone_type in a private SharedPreferences file.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 进行手机相关设置的本地存储操作
 */
public class PhoneSettings {


    //Shared Preferences
    private static String PREFS_NAME = "phone_set_share";
    private Context context;

    private static final String KEY_FIND_PHONE_TYPE = "find_phone_type";

    public PhoneSettings(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setPhoneType(int type) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(KEY_FIND_PHONE_TYPE, type);
        // commit writes synchronously, so a later getPhoneType call sees the new value.
        edit.commit();
    }

    public int getPhoneType() {
        SharedPreferences pref = getPreferences();
        // Returns 1 until setPhoneType has been called.
        return pref.getInt(KEY_FIND_PHONE_TYPE, 1);
    }
}
