/*
 * Drives NotificationSdkForJava as Lua would and checks the result on Robolectric's notification
 * manager. setUp builds AppActivity and clears the services started so far, so each test sees only
 * its own starts. The bridge only asks for NotificationService to start; deliverStart takes that
 * intent and hands it to one service instance, as Android would. The tests then advance the main
 * looper's clock with idleSeconds, so notifications post at their delayTime.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obsatix.king.bgservice.NotificationInfoHelper;
import com.obsatix.king.bgservice.NotificationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Lua's local-notification calls: stored, the service started, due ones posted, cancelled ones not. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSdkForJavaTest {
	private Application app;
	private ShadowNotificationManager posted;
	private NotificationService service;

	@Before
	public void setUp() {
		Robolectric.buildActivity(AppActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Delivers the start the bridge asked for to the (one) service, as Android would. */
	private void deliverStart() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
		// Created once per test and then reused, so repeated starts reach the same service, like a
		// running service on a device.
		if (service == null) {
			service = Robolectric.buildService(NotificationService.class, intent).create().get();
		}
		service.onStartCommand(intent, 0, 1);
	}

	private static void idleSeconds(long s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test
	public void addedNotificationIsStoredAndPostedWhenDue() throws Exception {
		// The delay is 60 s: nothing after 58 s, then posted once 61 s have passed, under the id
		// "7".hashCode().
		NotificationSdkForJava.addLocalNotification("[{\"nId\":\"7\",\"delayTime\":60}]");
		JSONObject stored = NotificationInfoHelper.getInfo(app).getJSONObject(0);
		// The store records the calling activity, which later becomes the target of the
		// notification's content intent.
		assertEquals("org.cocos2dx.lua.AppActivity", stored.getString("localClassName"));
		deliverStart();

		idleSeconds(58);
		assertEquals(0, posted.size());
		idleSeconds(3);
		Notification n = posted.getNotification("7".hashCode());
		assertNotNull(n);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		// posted once: it left the store, so the next start does not post it again
		assertEquals(0, NotificationInfoHelper.getInfo(app).length());
	}

	@Test
	public void cancelledNotificationsAreNotPosted() throws Exception {
		NotificationSdkForJava.addLocalNotification(
				"[{\"nId\":\"1\",\"delayTime\":60},{\"nId\":\"2\",\"delayTime\":120},{\"nId\":\"3\",\"delayTime\":180}]");
		deliverStart();
		NotificationSdkForJava.cancelLocalNotification("2");
		deliverStart();
		idleSeconds(200);
		assertEquals(2, posted.size());
		assertNull(posted.getNotification("2".hashCode()));

		NotificationSdkForJava.addLocalNotification("[{\"nId\":\"4\",\"delayTime\":60}]");
		deliverStart();
		// cancelAll must empty the store, and 200 more seconds must leave the posted count at 2,
		// so "4" is never posted.
		NotificationSdkForJava.cancelAllLocalNotification();
		deliverStart();
		assertEquals(0, NotificationInfoHelper.getInfo(app).length());
		idleSeconds(200);
		assertEquals(2, posted.size());
	}
}
