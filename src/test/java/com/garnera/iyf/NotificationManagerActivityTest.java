/*
 * Feeds a payload to NotificationManagerActivity and reads the intent it starts. The payload
 * arrives either through a posted system notification or through routed, which stores it in
 * AppPreferences and sets AppConfig.unreadCount before building the activity. Routing depends on
 * both values. A payload whose target exists, with at most one unread, opens the target directly.
 * A larger count or a missing group falls back to NotificationActivty, with extras that say how
 * the list was reached, and no payload at all opens HomeActivity. The first case also checks that
 * the router clears the stored payload and the unread count.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnera.AppTestCase;
import com.garnera.config.AppConfig;
import com.garnera.support.AppPreferences;
import com.garnera.tables.Notification_Table;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A tapped system notification opens NotificationManagerActivity, which routes its stored payload:
 * with at most one unread a chat notification opens that chat and a link the browser; otherwise the
 * notification list opens.
 */
public class NotificationManagerActivityTest extends AppTestCase {

	@Test
	public void aTappedChatNotificationOpensThatChat() throws Exception {
		startStandIns();
		open(signIn("anna", "anna-pass"));
		assertTrue(waitFor(() -> tables().getGroupDao().count() == 3));
		// The push goes in as the service's start intent, and startCommand makes the service post
		// the one system notification that posted finds.
		Intent push = new Intent(storage, RJSCloudMessagingService.class).putExtra("from", "sender").putExtra("message", "New message in Neighbours")
				.putExtra("payload", "{\"type\":\"chu\",\"grp\":\"1\"}");
		Robolectric.buildService(RJSCloudMessagingService.class, push).create().startCommand(0, 1);
		assertTrue(waitFor(() -> posted().size() == 1));

		// The notification's PendingIntent is unwrapped to the intent it was saved with, which is
		// the intent a tap would launch.
		NotificationManagerActivity router = open(shadowOf(posted().get(0).contentIntent).getSavedIntent());
		Intent next = shadowOf(router).getNextStartedActivity();
		assertEquals(GroupChat.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, (long) storage.getCurrentGroup().getGroupId());
		assertNull(storage.getPreferences().getPayload());
		assertEquals(0, AppConfig.unreadCount);
		// The chat takes that group's notifications off the list.
		open(next);
		assertTrue(waitFor(() -> tables().getNotificationDao().count() == 0));
	}

	@Test
	public void aLinkWithOneUnreadOpensTheBrowser() {
		String payload = "{\"type\":\"lnk\",\"rl\":\"http://127.0.0.1/fees\"}";
		// A matching notification is stored so that this case can also check that routing the link
		// deletes it.
		tables().getNotificationDao().insert(new Notification_Table(null, "Fees are due", payload, 0L, System.currentTimeMillis()));
		Intent next = routed(payload, 1);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://127.0.0.1/fees", next.getDataString());
		assertEquals(0, tables().getNotificationDao().count());
		assertNull(storage.getPreferences().getPayload());
	}

	@Test
	public void aLinkWithMoreUnreadOpensTheList() {
		Intent next = routed("{\"type\":\"lnk\",\"rl\":\"http://127.0.0.1/fees\"}", 2);
		assertEquals(NotificationActivty.class.getName(), next.getComponent().getClassName());
		// With two unread, notify is set and single is not. A missing group with one unread sets
		// single instead.
		assertTrue(next.getBooleanExtra("notify", false));
		assertFalse(next.getBooleanExtra("single", false));
	}

	@Test
	public void aChatForAGroupNotStoredOpensTheList() {
		Intent next = routed("{\"type\":\"chu\",\"grp\":\"9\"}", 1);
		assertEquals(NotificationActivty.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("single", false));
	}

	@Test
	public void withoutAPayloadTheAppRestarts() {
		// A null payload with zero unread makes the router start over at HomeActivity.
		assertEquals(HomeActivity.class.getName(), routed(null, 0).getComponent().getClassName());
	}

	private Intent routed(String payload, int unread) {
		new AppPreferences(storage).setPayload(payload);
		AppConfig.unreadCount = unread;
		NotificationManagerActivity router = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
		return shadowOf(router).getNextStartedActivity();
	}

	private List<Notification> posted() {
		// Reads everything posted to the system NotificationManager through Robolectric's shadow
		// of it.
		return shadowOf((NotificationManager) storage.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
