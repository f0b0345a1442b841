package com.garnera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garnera.iyf.ChatTestCase;
import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.NotificationManagerActivity;
import com.garnera.iyf.R;
import com.garnera.iyf.SettingsActivity;
import com.garnera.tables.Notification_Table;
import com.pusher.client.channel.PrivateChannel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The chat sessions in the background: one channel per joined group from the start, closed on
 * logout; a message for a group that is not on screen becomes a notification.
 */
public class ChatSessionsTest extends ChatTestCase {

	@Test
	public void theStartOpensAChannelPerJoinedGroupAndLogoutClosesThem() throws Exception {
		HomeActivity home = startAs("ben", "ben-pass");
		// A sum over three channels; the next check pins the sessions to exactly one per group id.
		assertEquals(3, subscribed(1L, 2L, 3L));
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 3L)), storage.getChatSessionManager().sessions.keySet());
		SettingsActivity settings = open(fromMenu(home, R.id.txtButton, R.string.settings));
		settings.findViewById(R.id.btn_logout).performClick();
		// Unsubscribing completes after the click, so the count is polled until every channel is
		// empty.
		assertTrue(waitFor(() -> subscribed(1L, 2L, 3L) == 0));
		// After logout the manager is gone, not just emptied.
		assertNull(storage.getChatSessionManager());
	}

	@Test
	public void aMessageForAGroupNotOnScreenBecomesANotification() throws Exception {
		startAs("anna", "anna-pass");
		benSays(benOnChannel(1L), 1L, "Anyone there?");
		assertTrue(waitFor(() -> posted().size() == 1));
		List<Notification_Table> stored = tables().getNotificationDao().loadAll();
		assertEquals(1, stored.size());
		assertEquals("New message received in Neighbours", stored.get(0).getNotificationText());
		// The stored data carries the group id as a string and the type chu; tapping the
		// notification opens NotificationManagerActivity.
		assertEquals("{\"grp\":\"1\",\"type\":\"chu\"}", stored.get(0).getNotificationData());
		assertEquals("New message received in Neighbours", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(NotificationManagerActivity.class.getName(), shadowOf(posted().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aFurtherMessageReplacesTheStoredOneAndIsCountedAsPending() throws Exception {
		startAs("anna", "anna-pass");
		PrivateChannel channel = benOnChannel(1L);
		benSays(channel, 1L, "Anyone there?");
		assertTrue(waitFor(() -> posted().size() == 1));
		benSays(channel, 1L, "Hello?");
		assertTrue(waitFor(() -> posted().size() == 2));
		// Both messages post a notification, but the table keeps only one row, and the second
		// posting's text counts the two pending messages.
		assertEquals(1, tables().getNotificationDao().count());
		assertEquals("2 new notifications", posted().get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private int subscribed(long... groupIds) {
		int count = 0;
		for (long id : groupIds) {
			count += standIns.pusher.subscribers(channelName(id));
		}
		return count;
	}

	/**
	 * Every notification the shadow NotificationManager was given, reached through the storage
	 * application as context.
	 */
	private List<Notification> posted() {
		return shadowOf((NotificationManager) storage.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
