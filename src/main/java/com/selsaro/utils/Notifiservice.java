/*
 * Keeps at most one notification, under a fixed id, so each new show replaces the previous one and
 * cancel or destroy removes it. A null intent changes nothing.
 */
package com.selsaro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.selsaro.sancanspeech.R;

/**
 * 通知栏服务：MainActivity 启动时开启、退出时停止。带 title 的启动显示页面的通知，
 * 带 cancel 的启动清除通知；服务停止时通知也清除。
 */
public class Notifiservice extends Service {

	public static final int NOTIFY_ID = 2004;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// When an intent carries both extras, cancel wins.
		if (intent != null && intent.getBooleanExtra("cancel", false)) {
			nm.cancel(NOTIFY_ID);
		} else if (intent != null && intent.hasExtra("title")) {
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("content"))
					.setOngoing(intent.getBooleanExtra("needSustained", false));
			long vibrateTime = intent.getLongExtra("vibrateTime", 0);
			if (vibrateTime > 0) {
				// The pattern waits 0 ms and then vibrates for vibrateTime ms, so 500 gives {0,
				// 500}. A value of 0 or less means no vibration.
				builder.setVibrate(new long[] { 0, vibrateTime });
			}
			if (intent.getStringExtra("soundUrl") != null) {
				builder.setSound(Uri.parse(intent.getStringExtra("soundUrl")));
			}
			nm.notify(NOTIFY_ID, builder.getNotification());
		}
		// START_STICKY has the system restart the service after it is killed, which is why the
		// intent can be null above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		super.onDestroy();
	}
}
