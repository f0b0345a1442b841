/*
 * Tests the chat-group list: three groups synced from the backend into the tables together with
 * their members, shown as rows in listItemViews. What a tap on a row does depends on the group: a
 * restricted group files a join request, an open one is joined and its chat opens, and a group the
 * server no longer has is deleted. A pull refresh resyncs the members, and the last test checks
 * that the loading dialog is left hidden when the backend stops answering.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.garnera.adapter.LoadingDialog;
import com.garnera.support.AppPreferences;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Member_Info_Table_Dao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat groups (CHAT in the side menu): synced from group_list with members and status,
 * refreshed by a pull, and joined by a tap on a group the user is not in.
 */
public class GroupViewActivityTest extends ChatTestCase {

	@Test
	public void groupsAreSyncedRefreshedAndJoined() throws Exception {
		GroupViewActivity groups = openGroups(startAs("anna", "anna-pass"));
		assertEquals("Neighbours", text(groups, 0, R.id.txt_group_name));
		assertEquals("Everyone on the street", text(groups, 0, R.id.txt_group_desc));
		// Row 0 is a group the user is in, so its status strip is hidden, while row 1 still offers
		// Join.
		assertEquals(View.GONE, groups.listItemViews.get(0).findViewById(R.id.ll_status).getVisibility());
		assertEquals("Join", text(groups, 1, R.id.txt_status));
		assertEquals(2, members(1L));

		// ben leaves Neighbours elsewhere; a pull brings the groups up to date.
		asBen(new JSONObject().put("action", "leave").put("gid", "1"));
		PullToRefreshListView pull = groups.findViewById(R.id.listview_1);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		// The refresh must end only after the sync: the member count falls to 1 and all three rows
		// are rebuilt.
		assertTrue(waitFor(() -> members(1L) == 1 && !pull.isRefreshing() && groups.listItemViews.size() == 3));

		// The restricted Committee takes a request: the server keeps it and the row shows it pending.
		tapRow(groupList(groups), 2);
		assertTrue(waitFor(() -> "Pending".equals(text(groups, 1, R.id.txt_status))));
		assertEquals(groups.getString(R.string.request_for_join), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The second backend group record gains a requests array holding 1.
		assertEquals("[1]", standIns.backend.records("groups").getJSONObject(1).getJSONArray("requests").toString());
		assertEquals("rqd", group(2L).getGroupStatus());
	}

	@Test
	public void joiningAnOpenGroupOpensItsChat() throws Exception {
		GroupViewActivity groups = openGroups(startAs("anna", "anna-pass"));
		tapRow(groupList(groups), 3);
		assertTrue(waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null));
		assertEquals(GroupChat.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
		assertEquals("jnd", group(3L).getGroupStatus());
		assertEquals(3L, (long) storage.getCurrentGroup().getGroupId());
	}

	@Test
	public void aGroupTheServerNoLongerHasIsRemovedWhenTapped() throws Exception {
		HomeActivity home = startAs("anna", "anna-pass");
		// Group 99 exists only locally, so the list shows four rows and the group sits at tap
		// position 1.
		tables().getGroupDao().insert(new Group_Table(0L, 99L, "Old group", "", "", "open", "n_rqd"));
		GroupViewActivity groups = open(fromMenu(home, R.id.txtButton, R.string.chat));
		assertTrue(waitFor(() -> groups.listItemViews.size() == 4));
		tapRow(groupList(groups), 1);
		assertTrue(waitFor(() -> groups.listItemViews.size() == 3));
		assertEquals(3, tables().getGroupDao().count());
		assertEquals(groups.getString(R.string.group_is_deleted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPulseTheServerDoesNotAnswerHidesTheLoader() throws Exception {
		// Not the app's first start, so the groups screen asks the server for changes when it shows.
		new AppPreferences(storage).incrementLaunchCount();
		HomeActivity home = startAs("anna", "anna-pass");
		ActivityController<GroupViewActivity> screen = Robolectric.buildActivity(GroupViewActivity.class, fromMenu(home, R.id.txtButton, R.string.chat)).setup();
		assertTrue(waitFor(() -> screen.get().listItemViews.size() == 3));
		// The server goes away while the user is on another screen; back on the groups it asks for the pulse.
		standIns.backend.stop();
		Dialog before = ShadowDialog.getLatestDialog();
		screen.pause().stop().restart().start().resume();
		// The resume must create a new LoadingDialog that ends up hidden; comparing against the
		// dialog captured before the restart keeps an older dialog from passing.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LoadingDialog
				&& !ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * Reads a text view from one row's view in listItemViews.
	 */
	private static String text(GroupViewActivity groups, int row, int id) {
		return text(groups.listItemViews.get(row), id);
	}

	private long members(long groupId) {
		// Counts the member rows whose group_ref_id equals the group's id.
		return tables().getMemberInfoDao().queryBuilder().where(Member_Info_Table_Dao.Properties.Group_ref_id.eq(groupId)).count();
	}
}
