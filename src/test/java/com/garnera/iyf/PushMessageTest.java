/*
 * Feeds push messages to the messaging service and checks both places they end up: rows in the
 * notification table and notifications posted to the NotificationManager. The first test starts
 * the service with an Intent, as the push host would; the others call deliver with a Bundle. The
 * signed-in state comes from preferences, set either by a real sign-in or by signedIn. rows opens
 * a new session on the app database on each call, so it sees what the service has written.
 */
package com.garnera.iyf;

import com.garnera.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnera.support.AppPreferences;
import com.garnera.support.ApplicationStorage;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.Notification_Table;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A GCM push to a logged-in user is posted as a system notification and kept in the notification
 * table (at most ten, a repeated chat push replacing its twin); nothing happens when the user is
 * logged out. (Notifications turned off: SettingsTest.)
 */
public class PushMessageTest extends AppTestCase {

	@Test
	public void pushIsPostedAndStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startStandIns();
		signIn("anna", "anna-pass");
		String payload = "{\"type\":\"cau\",\"cat\":\"3\",\"art\":\"7\"}";
		// The push host starts the service with the message as extras.
		Intent push = new Intent(app, RJSCloudMessagingService.class).putExtra("from", "sender").putExtra("message", "New article").putExtra("payload", payload);
		// The Intent extras reach the service through startCommand and are handled in the
		// background; waitFor polls until the row exists.
		Robolectric.buildService(RJSCloudMessagingService.class, push).create().startCommand(0, 1);
		assertTrue(waitFor(() -> rows().size() == 1));

		List<Notification_Table> rows = rows();
		assertEquals("New article", rows.get(0).getNotificationText());
		assertEquals(payload, rows.get(0).getNotificationData());
		// The payload is also kept in preferences as the latest one.
		assertEquals(payload, new AppPreferences(app).getPayload());
		List<Notification> posted = posted();
		assertEquals(1, posted.size());
		assertEquals("New article", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void atMostTenAreKept() {
		signedIn();
		// Eleven pushes go in, but only the newest ten rows stay, so Article 1 is dropped. All
		// eleven are still posted to the system.
		for (int i = 1; i <= 11; i++) {
			push("Article " + i, "{\"type\":\"cau\",\"cat\":\"3\",\"art\":\"" + i + "\"}");
		}
		List<Notification_Table> rows = rows();
		assertEquals(10, rows.size());
		assertEquals("Article 2", rows.get(0).getNotificationText());
		assertEquals("Article 11", rows.get(9).getNotificationText());
		assertEquals(11, posted().size());
	}

	@Test
	public void aRepeatedChatPushReplacesItsTwin() {
		signedIn();
		push("New message in Neighbours", "{\"type\":\"chu\",\"grp\":\"1\"}");
		push("New message in Gardening", "{\"type\":\"chu\",\"grp\":\"3\"}");
		// The earlier row for grp 1 is replaced by this one, which now comes after Gardening.
		push("New message in Neighbours again", "{\"type\":\"chu\",\"grp\":\"1\"}");
		List<Notification_Table> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("New message in Gardening", rows.get(0).getNotificationText());
		assertEquals("New message in Neighbours again", rows.get(1).getNotificationText());
	}

	@Test
	public void nothingIsShownWhenLoggedOut() {
		// No user is saved in preferences, so the service drops the push.
		push("New article", "{\"type\":\"cau\",\"cat\":\"3\",\"art\":\"7\"}");
		assertEquals(0, rows().size());
		assertEquals(0, posted().size());
	}

	/** Stored the way the login does it (base64 user name and password). */
	private static void signedIn() {
		// The user name and password are passed already encoded.
		new AppPreferences(RuntimeEnvironment.getApplication()).saveUser("Test User", "42", "dGVzdA==", "c2VjcmV0", "", "test.user@example.com");
	}

	private static void push(String message, String payload) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("payload", payload);
		Robolectric.setupService(RJSCloudMessagingService.class).deliver("sender", data);
	}

	private static List<Notification_Table> rows() {
		return new DaoMaster(ApplicationStorage.getDatabase()).newSession().getNotificationDao().loadAll();
	}

	private static List<Notification> posted() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
