/*
 * Stand-in for Umeng's social sign-in (com.umeng.socialize, not served). There is no platform app
 * to sign in with here: getPlatformInfo answers "cancelled", unless setAccount has given the
 * account (uid, name, iconurl, accessToken) that the platform hands back.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** The action code Umeng reports for a profile fetch. */
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> account;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The account every platform returns from now on; null makes sign-in answer "cancelled". */
    public static void setAccount(Map<String, String> signedIn) {
        account = signedIn;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (account == null) {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(account));
        }
    }

    /**
     * Ignored here; Umeng passes the platform app's result on to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
