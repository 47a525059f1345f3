/*
 * Schedules the stored local notifications on the main looper and posts each one when its time
 * comes. onStartCommand is the only entry: it clears earlier runnables and queues one runnable per
 * stored entry. post builds and shows the notification, then rewrites the store without the entry
 * it just showed. The preference list behind NotificationInfoHelper is the state shared with the
 * code that adds entries, so a change to that list is scheduled only when the service is started
 * again.
 */
package com.obsatix.king.bgservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the stored local notifications. Each start drops what was scheduled before and schedules
 * every stored entry again for its "time" (epoch ms), so a cancelled entry is never posted. A posted
 * entry leaves the store; tapping it opens the stored activity (packageName/localClassName).
 */
public class NotificationService extends Service {

	private static final String CHANNEL_ID = "local_notification";
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without this, a second start would queue every entry twice.
		handler.removeCallbacksAndMessages(null);
		JSONArray infos = NotificationInfoHelper.getInfo(this);
		for (int i = 0; i < infos.length(); i++) {
			final JSONObject info = infos.optJSONObject(i);
			if (info == null) {
				continue;
			}
			// An entry whose time has already passed gets a negative delay and runs as soon as the
			// looper reaches it; an entry due 1000 ms from now gets a delay of 1000.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					post(info);
				}
			}, info.optLong("time") - System.currentTimeMillis());
		}
		return START_STICKY;
	}

	private void post(JSONObject info) {
		// Entries with the same nId share this id, so a later one replaces the earlier
		// notification and reuses its PendingIntent request code.
		int id = info.optString("nId").hashCode();
		Intent open = new Intent();
		open.setClassName(info.optString("packageName"), info.optString("localClassName"));
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(this, id, open, piFlags);
		CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(label)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());

		// The posted entry is matched by its JSON text, so every stored copy identical to it is
		// removed as well.
		JSONArray infos = NotificationInfoHelper.getInfo(this);
		JSONArray left = new JSONArray();
		for (int i = 0; i < infos.length(); i++) {
			if (!info.toString().equals(String.valueOf(infos.opt(i)))) {
				left.put(infos.opt(i));
			}
		}
		NotificationInfoHelper.setInfo(this, left);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
