package com.melrenia.yxdwatch;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.store.UserSettings;

/**
 * 读取通知栏消息，按应用转换为手环通知数据，交给 BleService 写入手环
 */
public class MyNotificationsListenerService extends NotificationListenerService {

    /**
     * Package name to CommandBuilder notify type. Only packages listed here are forwarded, and
     * several packages may share one type.
     */
    private static final Map<String, Integer> NOTIFY_TYPES = new HashMap<String, Integer>();

    static {
        NOTIFY_TYPES.put("com.tencent.mobileqq", CommandBuilder.NOTIFY_QQ);
        NOTIFY_TYPES.put("com.tencent.mm", CommandBuilder.NOTIFY_WECHAT);
        NOTIFY_TYPES.put("com.android.mms", CommandBuilder.NOTIFY_SMS);
        // A second SMS app maps to the same type as the one above, so both reach the watch as SMS.
        NOTIFY_TYPES.put("com.google.android.apps.messaging", CommandBuilder.NOTIFY_SMS);
        NOTIFY_TYPES.put("com.skype.raider", CommandBuilder.NOTIFY_SKYPE);
        NOTIFY_TYPES.put("com.whatsapp", CommandBuilder.NOTIFY_WHATSAPP);
        NOTIFY_TYPES.put("com.facebook.katana", CommandBuilder.NOTIFY_FACEBOOK);
        NOTIFY_TYPES.put("com.linkedin.android", CommandBuilder.NOTIFY_LINKEDIN);
        NOTIFY_TYPES.put("com.twitter.android", CommandBuilder.NOTIFY_TWITTER);
        NOTIFY_TYPES.put("com.viber.voip", CommandBuilder.NOTIFY_VIBER);
        NOTIFY_TYPES.put("jp.naver.line.android", CommandBuilder.NOTIFY_LINE);
        NOTIFY_TYPES.put("com.google.android.gm", CommandBuilder.NOTIFY_GMAIL);
        NOTIFY_TYPES.put("com.microsoft.office.outlook", CommandBuilder.NOTIFY_OUTLOOK);
        NOTIFY_TYPES.put("com.instagram.android", CommandBuilder.NOTIFY_INSTAGRAM);
        NOTIFY_TYPES.put("com.snapchat.android", CommandBuilder.NOTIFY_SNAPCHAT);
        NOTIFY_TYPES.put("com.zing.zalo", CommandBuilder.NOTIFY_ZALO);
        NOTIFY_TYPES.put("org.telegram.messenger", CommandBuilder.NOTIFY_TELEGRAM);
        NOTIFY_TYPES.put("com.google.android.youtube", CommandBuilder.NOTIFY_YOUTUBE);
        NOTIFY_TYPES.put("com.kakao.talk", CommandBuilder.NOTIFY_KAKAO);
        NOTIFY_TYPES.put("com.vkontakte.android", CommandBuilder.NOTIFY_VK);
        NOTIFY_TYPES.put("ru.ok.android", CommandBuilder.NOTIFY_OK);
        NOTIFY_TYPES.put("com.icq.mobile.client", CommandBuilder.NOTIFY_ICQ);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A package missing from the table gives null, and such notifications are dropped at the
        // check below.
        Integer type = NOTIFY_TYPES.get(sbn.getPackageName());
        // Settings are read fresh for every notification, so a switch toggled in the app applies
        // to the next notification without restarting the listener.
        UserSettings settings = new UserSettings(this);
        if (type == null || !settings.isNoticeEnabled(type)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        // Example: title "Anna" and text "hi" give "Anna:hi".
        String text = extras.getCharSequence(Notification.EXTRA_TITLE) + ":" + extras.getCharSequence(Notification.EXTRA_TEXT);
        try {
            // The encoding exception comes from CommandBuilder turning the text into bytes. When
            // it is thrown, nothing is broadcast for this notification.
            byte[] data = CommandBuilder.buildNotify(type, text, settings.getPushType());
            // The packet travels under the extra key "count0", which the receiver in BleService
            // must read by the same name.
            sendBroadcast(new Intent(BleService.ACTION_NOTIFICATION_SEND_DATA).putExtra("count0", data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
