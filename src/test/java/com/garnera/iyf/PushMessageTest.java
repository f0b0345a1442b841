package com.garnera.iyf;

import com.garnera.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.garnera.config.AppConfig;
import com.garnera.support.AppPreferences;
import com.garnera.support.ApplicationStorage;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.Notification_Table;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A GCM push to a logged-in user is posted as a system notification and kept in the notification table. */
public class PushMessageTest extends AppTestCase {

	@Test
	public void pushIsPostedAndStored() {
		Application app = RuntimeEnvironment.getApplication();
		// Stored the way the login does it (base64 user name and password).
		new AppPreferences(app).saveUser("Test User", "42", "dGVzdA==", "c2VjcmV0", "", "test.user@example.com");
		AppConfig.unreadCount = 0;
		String payload = "{\"type\":\"cau\",\"cat\":\"3\",\"art\":\"7\"}";
		Bundle data = new Bundle();
		data.putString("message", "New article");
		data.putString("payload", payload);

		Robolectric.setupService(RJSCloudMessagingService.class).deliver("sender", data);

		List<Notification_Table> rows = new DaoMaster(ApplicationStorage.getDatabase()).newSession().getNotificationDao().loadAll();
		assertEquals(1, rows.size());
		assertEquals("New article", rows.get(0).getNotificationText());
		assertEquals(payload, rows.get(0).getNotificationData());
		assertEquals(payload, new AppPreferences(app).getPayload());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New article", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
