/*
 * Tests the alert sound and the notification bridge calls. A SoundPool shadow records stopped
 * stream ids so that stopping can be checked. The notification test drives Notifiservice by hand
 * with each intent the activity started, and reads the outcome from the shadow
 * NotificationManager.
 */
package com.selsaro.sancanspeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.selsaro.utils.Notifiservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundNotifyTest.StopRecordingSoundPool.class)
public class SoundNotifyTest extends PageTest {

	/** ShadowSoundPool, also recording the streams stopped */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids passed to stop, in call order.
		 */
		final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	@Test
	public void alertSoundPlaysTimesOrLoopsUntilStopped() throws Exception {
		Field field = MainActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		// The activity's private soundPool field is read by reflection, and its shadow is
		// extracted so playbacks can be inspected.
		StopRecordingSoundPool pool = Shadow.extract(field.get(activity));
		js.playSound(null, 3);
		PageTest.idle();
		js.playSound();
		PageTest.idle();
		List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.alert);
		// A count of 3 plays with loop 2, meaning two repeats after the first play. The
		// no-argument form uses loop -1, which SoundPool treats as looping until stopped.
		assertEquals(2, played.get(0).loop);
		assertEquals(-1, played.get(1).loop);
		pool.stopped.clear();
		js.stopSound();
		PageTest.idle();
		// stopSound stops exactly one stream, id 1, counted after the list was cleared.
		assertEquals(List.of(1), pool.stopped);
	}

	@Test
	public void notificationShowsUntilCancelledAndGoesWithTheApp() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service intent started during launch creates the service. Each later bridge call
		// starts it again with a new intent, and the test replays that intent through
		// startCommand.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		ServiceController<Notifiservice> service = Robolectric.buildService(Notifiservice.class, started).create();

		// A null sound, a 500 ms vibration and true for sustained appear below as the title, the
		// text, the {0, 500} pattern and the ongoing flag.
		js.sendNotify("新订单", "3号桌", null, 500, true);
		idle();
		service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 1);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新订单", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("3号桌", shown.extras.getString(Notification.EXTRA_TEXT));
		assertArrayEquals(new long[] { 0, 500 }, shown.vibrate);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		js.cancelNotify();
		idle();
		service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		js.sendNotify("新订单", "5号桌", null, 0, false);
		idle();
		service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 3);
		// Destroying the activity stops the service. Destroying the service then clears the last
		// notification even though it was never cancelled.
		controller.pause().stop().destroy();
		assertEquals(Notifiservice.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
