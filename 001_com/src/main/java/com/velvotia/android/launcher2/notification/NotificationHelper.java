/*
 * Builds and posts one status-bar notification through a NotificationCompat builder created with
 * the context from LauncherAppstate. The setters only change the builder. showWithIntent attaches
 * the tap intent, builds the notification and posts it under the id given at construction, so
 * showing again with the same helper replaces the earlier notification. postNotification and
 * cancelNotification take an explicit id instead of the stored one.
 */
package com.velvotia.android.launcher2.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.velvotia.android.launcher2.LauncherAppstate;

public class NotificationHelper {
	/**
	 * Last notification built by showWithIntent.
	 */
	private Notification notification;
	private int notificationId = 0;
	private NotificationCompat.Builder builder;
	public NotificationHelper(int id){
		this.notificationId = id;
		builder = new NotificationCompat.Builder(LauncherAppstate.getContext());
	}

	public void setTitle(String title){
		builder.setContentTitle(title);
	}
	public void setContent(String content){
		builder.setContentText(content);
	}
	public void setIcons(int resId,Bitmap bitmap){
		builder.setSmallIcon(resId);
		builder.setLargeIcon(bitmap);
	}
	/** A big picture under the text when expanded; null leaves none. */
	public void setPicture(Bitmap picture){
		if (picture != null) builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
	}
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress){
		// Progress is out of 100 and drawn as a determinate bar, so a value of 40 fills 40
		// percent.
		builder.setProgress(100, progress, false);
	}
	/**
	 * 点击通知是否消失
	 * @param autoCancel
	 */
	public void setAutoCancel(boolean autoCancel){
		builder.setAutoCancel(autoCancel);
	}
	/**
	 * 设置通知常驻
	 * @param ongoing
	 */
	public void setOngoing(boolean ongoing){
		builder.setOngoing(ongoing);
	}
	public void showWithIntent(Context context,PendingIntent pendingIntent){
		notification = buildNotification(context, pendingIntent);
		showNotification(context, notification);
	}
	
	public void showNotification(Context context, Notification localNotification) {
		// Posts under the id given to the constructor.
		postNotification(context, notificationId, localNotification);
	}
	public void postNotification(Context context, int id,
			Notification localNotification) {
		NotificationManager notificationmanager = getNotificationManager(context);
			notificationmanager.notify(id, localNotification);
	}
	public void cancelNotification(Context context, int id) {
		NotificationManager notificationmanager = getNotificationManager(context);
		notificationmanager.cancel(id);
	}
	private NotificationManager getNotificationManager(Context context) {
		NotificationManager notificationmanager = (NotificationManager) context
				.getSystemService("notification");
		return notificationmanager;
	}
	private Notification buildNotification(Context context,
			PendingIntent pendingintent) {
		// The builder keeps all earlier settings, so each build reflects every setter called so
		// far.
		builder.setContentIntent(pendingintent);
		return builder.getNotification();
	}
}
