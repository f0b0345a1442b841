/*
 * Fills the notification table either through pushes delivered to RJSCloudMessagingService or by
 * direct inserts. It then opens NotificationActivty and taps rows to see which intent each payload
 * produces. The first case runs end to end against the backend: two pushes, the unread count on
 * HomeActivity's side menu, newest-first order, and the sync that runs before an article opens.
 * Each remaining case stores one notification through openedBy, which also checks that the tapped
 * row is deleted; the cases differ only in the payload's type and ids.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.garnera.config.AppConfig;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Notification_Table;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notification list (NTF in the side menu): newest first, the unread count on the menu entry;
 * a tapped notification is marked read, taken off the list and opens its target by type, after
 * resyncing stale data where the code does.
 */
public class NotificationActivtyTest extends AppTestCase {

	@Test
	public void theListShowsNewestFirstAndATapOpensTheArticle() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		// Waiting for three articles and three groups makes sure the first sync has finished
		// before the pushes arrive, so the pushes count as newer than it.
		assertTrue(waitFor(() -> tables().getArticleDetailsDao().count() == 3 && tables().getGroupDao().count() == 3));
		push("The summer fair opens", "{\"type\":\"cau\",\"cat\":\"10\",\"art\":\"101\"}");
		push("Fees are due", "{\"type\":\"lnk\",\"rl\":\"http://127.0.0.1/fees\"}");
		NotificationActivty screen = open(fromMenu(home, R.id.txtButton, R.string.ntf));
		// Both pushes are still unread here, which gives a count of two.
		assertEquals("2", unreadOnMenu(home));
		ListView list = screen.findViewById(R.id.lvnotification);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		// The later push is on row 0, so the list is ordered by time with the newest first.
		assertEquals("Fees are due", text(list, 0));
		assertEquals("The summer fair opens", text(list, 1));

		// The push came after the last sync: the data is synced again before the article opens.
		tapRow(list, 1);
		assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		assertEquals(ArticleDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Summer fair", storage.getArticleLink().getArticleTitle());
		assertEquals("News", storage.getArticleLink().getCategoryTitle());
		// The local update time reaching AppConfig.lastUpdateTime shows that the sync ran.
		// getArticleLink then holds the titles of the article and of its category.
		assertTrue(storage.getPreferences().getLocalUpdateTime() >= AppConfig.lastUpdateTime);
		// One read article, one notification left in the table and one row left in the adapter
		// show that the tapped notification was marked read and removed from both the table and
		// the list.
		assertEquals(1, tables().getArticleReadDao().count());
		assertEquals(1, tables().getNotificationDao().count());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anArticleNoLongerStoredOpensItsCategory() {
		tables().getCategoriesDao().insert(new Categories_Table(1L, 10L, "News", ""));
		// Article 999 is not stored but category 10 is, so the tap falls back to the category
		// screen and sets the selected category.
		assertEquals(CatregoryArticlesActivty.class.getName(), openedBy("{\"type\":\"cau\",\"cat\":\"10\",\"art\":\"999\"}").getComponent().getClassName());
		assertEquals("News", storage.getSelectedCategory().getCategoryName());
	}

	@Test
	public void anArticleNotStoredAtAllIsReportedUnavailable() {
		// Neither the article nor category 12 is stored, so nothing is started and an alert with
		// unavailable_content_msg appears instead.
		assertNull(openedBy("{\"type\":\"cau\",\"cat\":\"12\",\"art\":\"999\"}"));
		assertEquals(storage.getString(R.string.unavailable_content_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aGroupNotificationOpensTheGroups() {
		assertEquals(GroupViewActivity.class.getName(), openedBy("{\"type\":\"gru\",\"grp\":\"1\"}").getComponent().getClassName());
	}

	@Test
	public void aChatNotificationOpensThatGroupsChat() {
		// The stored group has row id 1 and group id 3. The payload's grp matches the group id,
		// and that group becomes the current group.
		tables().getGroupDao().insert(new Group_Table(1L, 3L, "Gardening", "", "", "open", "jnd"));
		assertEquals(GroupChat.class.getName(), openedBy("{\"type\":\"chu\",\"grp\":\"3\"}").getComponent().getClassName());
		assertEquals(3L, (long) storage.getCurrentGroup().getGroupId());
	}

	@Test
	public void aBookingNotificationOpensTheBookings() {
		assertEquals(BookingActivity.class.getName(), openedBy("{\"type\":\"bkg\"}").getComponent().getClassName());
	}

	@Test
	public void aLinkOpensTheBrowser() {
		Intent opened = openedBy("{\"type\":\"lnk\",\"rl\":\"http://127.0.0.1/fees\"}");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/fees", opened.getDataString());
	}

	/** Taps the one stored notification on the list; returns what it opens. */
	private Intent openedBy(String data) {
		// The notification gets a null id and the current time. With only this row stored, the
		// list has exactly one child to tap.
		tables().getNotificationDao().insert(new Notification_Table(null, "Tap me", data, 0L, System.currentTimeMillis()));
		NotificationActivty screen = Robolectric.buildActivity(NotificationActivty.class).setup().get();
		ListView list = screen.findViewById(R.id.lvnotification);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		tapRow(list, 0);
		// The tapped notification is deleted whatever its type, before its target is opened.
		assertEquals(0, tables().getNotificationDao().count());
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void push(String message, String payload) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("payload", payload);
		// deliver is called directly on a service instance that Robolectric sets up, with the
		// message and payload in a Bundle.
		Robolectric.setupService(RJSCloudMessagingService.class).deliver("sender", data);
	}

	private static String text(ListView list, int row) {
		return text(list.getChildAt(row), R.id.txt_notification);
	}

	/** The unread count on the menu's notifications entry. */
	private static String unreadOnMenu(HomeActivity home) {
		LinearLayout tracks = home.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View row = tracks.getChildAt(i);
			// Menu rows are matched by their label text, so the lookup follows the ntf string
			// rather than a position in the menu.
			if (((TextView) row.findViewById(R.id.tv_menu)).getText().toString().equals(home.getString(R.string.ntf))) {
				return ((TextView) row.findViewById(R.id.txt_notify_no)).getText().toString();
			}
		}
		// Reaching this line means no menu row carries the ntf label.
		throw new AssertionError("no notifications entry");
	}
}
