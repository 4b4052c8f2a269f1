/*
 * Builds an auto-cancelling notification for a push message, with the app's logo drawable as the
 * small icon.
 */
package com.lormebex.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lormebex.sdk.bean.PushMessage;

public class NotificationBuilder {
	private static final String CHANNEL_ID = "gump_push";

	//没有标题或内容的消息无法展示，返回null
	public Notification build(Context context, PushMessage message) {
		if (TextUtils.isEmpty(message.title) || TextUtils.isEmpty(message.content)) return null;
		Notification.Builder builder;
		// From Android 8.0 a notification needs a channel, so the channel is created first;
		// creating it again with the same id keeps a single channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The icon is looked up by name, so the app must ship a drawable called logo.
		return builder.setSmallIcon(ResourceUtil.getDrawable(context, "logo"))
				.setContentTitle(message.title)
				.setContentText(message.content)
				.setAutoCancel(true)
				.build();
	}
}
