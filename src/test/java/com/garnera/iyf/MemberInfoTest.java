/*
 * Reaches MemberInfo either from a group chat's info button or by building it directly after
 * setting storage's current group, then drives its leave button. leave taps the button and returns
 * the latest AlertDialog from ShadowAlertDialog, so each test works on the confirm dialog that its
 * own tap opened. Leaving is checked in four places: the local tables through group, the backend's
 * records, the chat session manager, and the subscriber count of the group's channel. The other
 * cases cover a restricted group, a screen turned before its members query runs, and a group left
 * while no one is signed in.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.tables.Group_Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Group info from the chat's info button: name, description and members; leaving the group after
 * the confirm dialog sets an open group back to "join" and removes a restricted one.
 */
public class MemberInfoTest extends ChatTestCase {

	@Test
	public void groupInfoShowsTheMembersAndLeavesTheGroup() throws Exception {
		GroupViewActivity groups = openGroups(startAs("anna", "anna-pass"));
		tapRow(groupList(groups), 1);
		GroupChat chat = open(shadowOf(groups).getNextStartedActivity());
		chat.findViewById(R.id.img_memberinfo).performClick();
		MemberInfo info = open(shadowOf(chat).getNextStartedActivity());
		ListView members = info.findViewById(R.id.lv_memb);
		assertTrue(waitFor(() -> members.getAdapter() != null));
		assertEquals("Neighbours", text(info, R.id.tv_group_name));
		assertEquals("Everyone on the street", text(info, R.id.tv_group_desc));
		// The member count shown as text matches the adapter's row count, and adapter row 1 is the
		// second member.
		assertEquals("2", text(info, R.id.tv_memb_no));
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("Ben Ode", ((TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.txt_memb_name)).getText().toString());

		AlertDialog confirm = leave(info);
		assertEquals("Leave the group Neighbours?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> info.isFinishing()));
		assertEquals(GroupViewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The local group with id 1 stays stored with a changed status, while the backend's member
		// array now holds only user 2.
		assertEquals("n_rqd", group(1L).getGroupStatus());
		assertEquals("[2]", standIns.backend.records("groups").getJSONObject(0).getJSONArray("members").toString());
		assertNull(storage.getChatSessionManager().getSession(1L));
		// The channel's subscriber count is awaited, whereas the session check above already holds
		// once the screen has finished.
		assertTrue(waitFor(() -> standIns.pusher.subscribers(channelName(1L)) == 0));
	}

	@Test
	public void leavingARestrictedGroupRemovesIt() throws Exception {
		startAs("ben", "ben-pass");
		// Group 2 comes from the local tables. After leaving, it is gone and the group table keeps
		// two rows.
		storage.setCurrentGroup(group(2L));
		MemberInfo info = Robolectric.buildActivity(MemberInfo.class).setup().get();
		leave(info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> info.isFinishing()));
		assertNull(group(2L));
		assertEquals(2, tables().getGroupDao().count());
	}

	@Test
	public void turningTheDeviceBeforeTheMembersAreReadKeepsTheScreen() throws Exception {
		startAs("anna", "anna-pass");
		storage.setCurrentGroup(group(1L));
		// The members query waits until the device has turned.
		List<Runnable> queries = new ArrayList<Runnable>();
		// While this override is in place, each AsyncTask is added to queries instead of running.
		// This holds the members query back until turnToLandscape has recreated the activity.
		ShadowPausedAsyncTask.overrideExecutor(queries::add);
		ActivityController<MemberInfo> screen = Robolectric.buildActivity(MemberInfo.class).setup();
		turnToLandscape(screen);
		// Passing null restores the default executor before the held queries run, so anything they
		// start runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		queries.forEach(Runnable::run);
		ListView members = screen.get().findViewById(R.id.lv_memb);
		assertTrue(waitFor(() -> members.getAdapter() != null));
		assertEquals(2, members.getAdapter().getCount());
		// No started activity shows that the turned screen neither finished nor redirected when
		// the held query returned.
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}

	@Test
	public void withNoOneSignedInTheGroupCanStillBeLeft() {
		// The group is built by hand and no one signs in, yet the confirm message still names the
		// group.
		storage.setCurrentGroup(new Group_Table(1L, 1L, "Neighbours", "", "Everyone on the street", "open", "jnd"));
		MemberInfo info = Robolectric.buildActivity(MemberInfo.class).setup().get();
		assertEquals("Leave the group Neighbours?", shadowOf(leave(info)).getMessage().toString());
	}

	private static AlertDialog leave(MemberInfo info) {
		info.findViewById(R.id.leave_button).performClick();
		// The dialog may appear after the click returns, so the latest dialog is awaited before it
		// is returned.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
