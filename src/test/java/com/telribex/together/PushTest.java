/*
 * Sends GCM message broadcasts to the app, runs each GcmIntentService start by hand through one
 * ServiceController, and finds the notifications raised by their text. Tapping a notification
 * starts IntroActivity, which is followed into MainActivity to see which screen it opens next. The
 * last test checks that the push key stored at the first start reaches the server only on the next
 * pass from IntroActivity into MainActivity.
 */
package com.telribex.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import gcm.GcmIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** Job 2: push registration sent at login, a GCM message raising a notification, and where its tap leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final SharedPreferencesHelper perf = new SharedPreferencesHelper();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow lists every notification posted, so a tap intent can be found by the
	 * notification's text.
	 */
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void setUp() {
		StubServer.reset();
	}

	/**
	 * The extras carry the text shown, a series id and a type that decides where the tap leads.
	 */
	static Intent gcm(String msg, String udx, String type) {
		return new Intent().putExtra("msg", msg).putExtra("udx", udx).putExtra("type", type);
	}

	/** Sends GCM messages to the app, runs the service each starts, returns the last notification's tap intent. */
	private Intent push(Intent... messages) {
		// The action and category address the broadcasts to the app's receiver. All of them are
		// sent before the service is created.
		for (Intent m : messages) app.sendBroadcast(m.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.telribex.together"));
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class).create();
		for (int i = 0; i < messages.length; i++) {
			Intent[] started = new Intent[1];
			// Each broadcast is expected to start the service once; the one-element array lets the
			// lambda keep the started intent.
			Robo.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
			assertEquals(GcmIntentService.class.getName(), started[0].getComponent().getClassName());
			// Start ids count 1, 2 and so on in the order the messages were sent.
			service.withIntent(started[0]).startCommand(0, i + 1);
		}
		String last = messages[messages.length - 1].getStringExtra("msg");
		// Waits for the notification raised by the last message, found by its text.
		assertTrue(Robo.waitFor(() -> tap(last) != null));
		return tap(last);
	}

	/** The tap intent of the notification showing msg. */
	private Intent tap(String msg) {
		for (Notification n : nm.getAllNotifications())
			if (msg.equals(n.extras.getString(Notification.EXTRA_TEXT))) return shadowOf(n.contentIntent).getSavedIntent();
		return null;
	}

	@Test
	public void pushOpensTheEpisodeThroughTheStart() throws InterruptedException {
		push(gcm("새 회차", "10102", "week"));
		Thread.sleep(2);	// a push in a later millisecond raises a notification of its own
		// The second notification's tap carries that message's own series id.
		assertEquals("10303", push(gcm("랭킹", "10303", "rank")).getStringExtra("udx"));
		// The first notification is still there, so the two pushes raised separate notifications.
		Intent tap = tap("새 회차");
		assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
		StubServer.start();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tap).setup().get();
		MainActivity main = Robo.follow(intro, MainActivity.class);
		Intent detail = shadowOf(main).getNextStartedActivity();
		// After the start, the main screen opens the pushed series' detail screen and moves its
		// pager to page 2.
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10102", detail.getStringExtra("udx"));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void qnaPushOpensQnaAndOtherMessageTypesRaiseNothing() {
		// The message marked deleted_messages raises nothing and the qna one raises a
		// notification, so exactly one is posted.
		Intent tap = push(gcm("지워진 메시지", "1", "my").putExtra("message_type", "deleted_messages"), gcm("답변이 등록되었습니다.", "0", "qna"));
		assertEquals(1, nm.getAllNotifications().size());
		StubServer.start();
		MainActivity main = Robo.follow(Robolectric.buildActivity(IntroActivity.class, tap).setup().get(), MainActivity.class);
		assertEquals(QnaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Only the QnA screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void registrationKeyIsSentAtTheNextLogin() {
		Robo.start();
		// The first start stores a push key locally.
		assertTrue(Robo.waitFor(() -> !perf.getValue("pref.pushkey", "").isEmpty()));
		String deviceId = ApplicationManageUtil.getDeviceId();
		// At this point the server has no registration id for this device.
		assertEquals("", StubServer.regid(deviceId));
		Robo.follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), MainActivity.class);
		// The pass from IntroActivity into MainActivity sent the stored key, so the server now
		// holds that same key.
		assertEquals(perf.getValue("pref.pushkey", ""), StubServer.regid(deviceId));
		assertFalse(StubServer.regid(deviceId).isEmpty());
	}
}
