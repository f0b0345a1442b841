/*
 * Tests a group's chat screen against the backend and a realtime channel, using ChatTestCase
 * helpers that act as a second member (asBen, benOnChannel, benSays, toBen). Messages reach the
 * list in three ways: the initial load of the latest three, the load button for earlier ones, and
 * live channel events. Sending stores the message through the backend and relays it on the channel
 * with the text in Base64. The last two tests store a group as joined when the server disagrees,
 * and check that the screen returns to the group list after updating or deleting that group.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.support.AppPreferences;
import com.garnera.tables.Group_Table;
import com.pusher.client.channel.PrivateChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat in a joined group: the latest messages and "load earlier", sending (chat_insert, then
 * client-chat on the group's channel), live messages from another member, and the refusals the
 * server answers for a group the user is no longer in.
 */
public class GroupChatTest extends ChatTestCase {

	@Test
	public void earlierMessagesLoadAndMessagesGoBothWays() throws Exception {
		HomeActivity home = startAs("anna", "anna-pass");
		// Two more from ben make four messages in Neighbours; the chat opens on the latest three.
		asBen(new JSONObject().put("action", "chat_insert").put("gid", "1").put("msg", b64("Bring a chair")));
		// With those two, group 1 holds four messages in the backend, and the chat opens on only
		// the latest three.
		asBen(new JSONObject().put("action", "chat_insert").put("gid", "1").put("msg", b64("And a cup")));
		// The second member subscribes to group 1's channel before the chat opens, so it can both
		// receive the relayed message and later send a live one.
		PrivateChannel channel = benOnChannel(1L);
		GroupViewActivity groups = openGroups(home);
		// tapRow positions run one ahead of the rows, so position 1 is group 1; its chat is the
		// next started activity.
		tapRow(groupList(groups), 1);
		GroupChat chat = open(shadowOf(groups).getNextStartedActivity());
		ListView list = chat.findViewById(R.id.chatcontainerscroll);
		assertTrue(waitFor(() -> shown(list).size() == 3));
		assertEquals(Arrays.asList("Thanks, glad to be here.", "Bring a chair", "And a cup"), shown(list));

		chat.findViewById(R.id.load_button).performClick();
		// Loading earlier messages puts the oldest, the fourth, at the top, and the header count
		// dropping to 0 shows the load row is gone.
		assertTrue(waitFor(() -> shown(list).size() == 4 && list.getHeaderViewsCount() == 0));
		assertEquals("Welcome to the group!", shown(list).get(0));

		((EditText) chat.findViewById(R.id.edTxt)).setText("Hello all");
		chat.findViewById(R.id.ChatSubmitBtn).performClick();
		assertTrue(waitFor(() -> shown(list).size() == 5));
		assertEquals("Hello all", shown(list).get(4));
		// toBen holds what the second member receives; the poll waits up to ten seconds, and a
		// null result fails the test.
		JSONObject relayed = toBen.poll(10, TimeUnit.SECONDS);
		assertNotNull(relayed);
		// The relayed msg field is Base64 without line wraps, and decoding it as UTF-8 must give
		// back the typed text.
		assertEquals("Hello all", new String(Base64.decode(relayed.getString("msg"), Base64.NO_WRAP), "UTF-8"));
		JSONArray stored = standIns.backend.records("messages");
		// The backend must keep the plain text as its last messages record.
		assertEquals("Hello all", stored.getJSONObject(stored.length() - 1).getString("text"));

		benSays(channel, 1L, "Welcome, Anna");
		assertTrue(waitFor(() -> shown(list).size() == 6));
		assertEquals("Welcome, Anna", shown(list).get(5));
	}

	@Test
	public void aChatNotificationForAnotherGroupSwitchesTheOpenChat() throws Exception {
		HomeActivity home = startAs("anna", "anna-pass");
		PrivateChannel channel = benOnChannel(1L);
		GroupViewActivity groups = openGroups(home);
		// Anna joins Gardening, whose chat opens.
		tapRow(groupList(groups), 3);
		assertTrue(waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null));
		// Kept as a controller rather than just the activity, so that a new intent can later be
		// delivered to the same open chat.
		ActivityController<GroupChat> chat = Robolectric.buildActivity(GroupChat.class, shadowOf(groups).getNextStartedActivity()).setup();
		ListView list = chat.get().findViewById(R.id.chatcontainerscroll);
		assertTrue(waitFor(() -> shown(list).equals(Arrays.asList("Tomato seedlings to swap."))));

		// A chat notification of Neighbours is tapped: the open chat turns to that group.
		new AppPreferences(storage).setPayload("{\"type\":\"chu\",\"grp\":\"1\"}");
		AppConfig.unreadCount = 1;
		NotificationManagerActivity router = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
		// The payload names group 1; the router's started intent goes to the open chat as a new
		// intent, and the chat must then show group 1's two messages and receive on its channel.
		chat.newIntent(shadowOf(router).getNextStartedActivity());
		assertTrue(waitFor(() -> shown(list).equals(Arrays.asList("Welcome to the group!", "Thanks, glad to be here."))));
		benSays(channel, 1L, "Welcome, Anna");
		assertTrue(waitFor(() -> shown(list).size() == 3));
		assertEquals("Welcome, Anna", shown(list).get(2));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		GroupViewActivity groups = openGroups(startAs("anna", "anna-pass"));
		tapRow(groupList(groups), 1);
		GroupChat chat = open(shadowOf(groups).getNextStartedActivity());
		ListView list = chat.findViewById(R.id.chatcontainerscroll);
		assertTrue(waitFor(() -> shown(list).size() == 2));
		EditText input = chat.findViewById(R.id.edTxt);
		input.setText("   ");
		chat.findViewById(R.id.ChatSubmitBtn).performClick();
		// Whitespace-only text counts as empty: comment_required shows, the list keeps its two
		// rows and the backend keeps its three seeded messages.
		assertEquals(chat.getString(R.string.comment_required), input.getError().toString());
		assertEquals(2, shown(list).size());
		assertEquals(3, standIns.backend.records("messages").length());
	}

	@Test
	public void anOpenGroupTheUserIsNoLongerInIsSetBackToJoin() throws Exception {
		// Group 3 is stored as joined although the server does not count the user as a member.
		GroupChat chat = openAsJoined(3L);
		// The reply is handled on the loading thread. When it beats the screen's own setup, that
		// setup finds no channel and restarts the app as well, so other starts are passed over.
		List<String> started = new ArrayList<String>();
		assertTrue(waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so the names are gathered
			// into started and kept across polls.
			for (Intent next; (next = shadowOf(chat).getNextStartedActivity()) != null;) {
				started.add(next.getComponent().getClassName());
			}
			return started.contains(GroupViewActivity.class.getName());
		}));
		// The open group must be set back to n_rqd and its chat session removed.
		assertEquals("n_rqd", group(3L).getGroupStatus());
		assertEquals(null, storage.getChatSessionManager().getSession(3L));
	}

	@Test
	public void aRestrictedGroupTheUserIsNotInIsRemoved() throws Exception {
		// Group 2 is the restricted one: after the refusal the chat opens the group list, the
		// group row is deleted and two of the three groups remain.
		GroupChat chat = openAsJoined(2L);
		assertTrue(waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null));
		assertEquals(GroupViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, group(2L));
		assertEquals(2, tables().getGroupDao().count());
	}

	/** The chat of a group stored as joined that the server says the user is not in (msg 72). */
	private GroupChat openAsJoined(long groupId) throws Exception {
		startAs("anna", "anna-pass");
		Group_Table group = group(groupId);
		group.setGroupStatus("jnd");
		tables().getGroupDao().update(group);
		storage.setCurrentGroup(group);
		return Robolectric.buildActivity(GroupChat.class).setup().get();
	}

	/** The message texts as the chat's rows show them. */
	private static List<String> shown(ListView list) {
		// Builds each row through the adapter instead of reading the list's children, so rows that
		// are off screen still count. Header and footer positions are skipped; for example, with
		// the load header present the first message sits at adapter position 1.
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tvchattxt)).getText().toString());
		}
		return texts;
	}
}
