/*
 * Runs PushService's push task once against the in-process server, with two pushes queued. Only
 * the titled push becomes a notification and gets its id recorded as shown. A push_ack event then
 * reaches the server, and a fresh fetch returns only the untitled push.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.push.PushFetcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushServiceTest extends SdkTestBase {
	@Test
	public void pushTaskShowsEachMessageOnceAndAcks() throws Exception {
		initSdk();
		// The assertions below expect this push to get id 10000 and the untitled one 10001.
		server.addPush("Daily gift", "Come back for your gift", 3600000);
		server.addPush("", "no title to show", 3600000);
		PushService service = Robolectric.setupService(PushService.class);
		service.pushTask.run();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Daily gift", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The stored list starts with a comma, so recording the first shown id 10000 gives
		// ",10000". The untitled push is not added.
		assertEquals(",10000", GumpPreference.getInstance(app).getPushIds());
		// waitFor pumps the main looper until the server's event list holds a push_ack.
		waitFor(() -> server.events.stream().anyMatch(e -> "push_ack".equals(e.get("event"))));
		// The server leaves out every id named in pushIds, so only 10001, which was never shown,
		// comes back.
		List<PushMessage> next = new PushFetcher(app).fetch();
		assertEquals(1, next.size());
		assertEquals(10001, next.get(0).id);
	}
}
