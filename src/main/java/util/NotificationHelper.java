/*
 * Builds and posts the app's persistent status notification from a title and text the caller
 * supplies, registering the notification channel first on Android 8 and later.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melrenia.yxdwatch.HomeActivity;

/**
 * 常驻通知栏：点击回到首页
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "yxd_watch";
    /**
     * Because the id is fixed, each show call replaces the previous notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void show(String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered on every call and named after the current title;
            // registering an id that already exists does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.setContentTitle(title).setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_sync)
                .setContentIntent(open).setOngoing(true).build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
