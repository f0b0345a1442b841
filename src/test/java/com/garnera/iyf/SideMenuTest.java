/*
 * Opens the start page's side menu and touches each row in order, checking which activity it
 * starts; the titles and screens arrays must stay aligned with the menu rows. The avatar is then
 * checked, and notification rows are inserted to test the unread badge on the second row. That
 * badge updates only after the menu is closed and opened again.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import org.junit.Test;

/**
 * The side menu of the start page, built from R.string.menu: every entry opens its screen, the
 * avatar opens the settings and the notification entry counts the unread notifications.
 */
public class SideMenuTest extends AppTestCase {

	@Test
	public void everyEntryOpensItsScreenAndTheNotificationEntryCountsTheUnread() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		home.findViewById(R.id.txtButton).performClick();
		LinearLayout tracks = home.findViewById(R.id.tracks);
		// R.string.menu lists HOME first; the menu starts at the second entry.
		int[] titles = { R.string.articles, R.string.ntf, R.string.ctlg, R.string.chat, R.string.phstrm, R.string.bookings, R.string.billing,
				R.string.settings, R.string.ctus, R.string.abtus };
		// The articles entry opens HomeActivity itself.
		Class<?>[] screens = { HomeActivity.class, NotificationActivty.class, CatalogActivity.class, GroupViewActivity.class, PhotoStreamActivity.class,
				BookingActivity.class, BillingActivity.class, SettingsActivity.class, ContactUsActivity.class, AboutUsActivity.class };
		assertEquals(titles.length, tracks.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			View row = tracks.getChildAt(i);
			assertEquals(home.getString(titles[i]), ((TextView) row.findViewById(R.id.tv_menu)).getText().toString());
			// The rows respond to touch events, so touch is sent to rl1 rather than a click.
			touch(row.findViewById(R.id.rl1));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// With no notifications stored, the badge on the notification entry is hidden.
		assertEquals(View.GONE, tracks.getChildAt(1).findViewById(R.id.ll_notify_no).getVisibility());

		home.findViewById(R.id.img_client).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Two unread notifications and one read: the entry shows 2 when the menu is opened again.
		Notification_Table_Dao notifications = tables().getNotificationDao();
		// The fourth value is 0 for the two unread rows and 1 for the read one, so the badge
		// should count 2.
		notifications.insert(new Notification_Table(null, "one", "{\"type\":\"gru\",\"grp\":\"1\"}", 0L, 1L));
		notifications.insert(new Notification_Table(null, "two", "{\"type\":\"bkg\"}", 0L, 2L));
		notifications.insert(new Notification_Table(null, "seen", "{\"type\":\"bkg\"}", 1L, 3L));
		// The first click closes the menu and the second reopens it, which rebuilds the badge.
		home.findViewById(R.id.txtButton).performClick();
		home.findViewById(R.id.txtButton).performClick();
		View entry = tracks.getChildAt(1);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_notify_no).getVisibility());
		assertEquals("2", ((TextView) entry.findViewById(R.id.txt_notify_no)).getText().toString());
	}
}
