package com.quadetia.themestore.download;

import android.app.PendingIntent;
import android.content.Context;

import com.velvotia.android.launcher2.notification.NotificationHelper;

/**
 * One download's notification: NotificationHelper under the names DownloadService calls.
 */
public class DownloadNotification extends NotificationHelper {
    private final int notificationId;
    private PendingIntent intent;

    public DownloadNotification(int id) {
        super(id);
        this.notificationId = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setIcon(int resId) {
        setIcons(resId, null);
    }

    public void setText(String text) {
        setContent(text);
    }

    public void show(Context context, PendingIntent intent) {
        this.intent = intent;
        showWithIntent(context, intent);
    }

    public void refresh(Context context) {
        showWithIntent(context, intent);
    }

    public void cancel(Context context, int id) {
        cancelNotification(context, id);
    }

    public void clear(Context context) {
        cancelNotification(context, notificationId);
    }
}
