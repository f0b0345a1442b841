/*
 * Exercises GroupChannel directly. Before each test anna's credentials are saved in the session
 * manager of a bare AboutUsActivity. listen then sets the current group and connects a channel
 * whose messages go into a queue, while ben's second connection triggers client-chat events on the
 * same channel name. The tests poll the queue with timeouts, so a message that never arrives gives
 * null once the wait runs out. Every test must call listen, because the @After disconnects the
 * channel that listen made.
 */
package com.garnera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnera.iyf.AboutUsActivity;
import com.garnera.iyf.ChatTestCase;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.tables.Group_Table;
import com.pusher.client.channel.PrivateChannel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Group chat over the Pusher stand-in: anna (member of group 1, not of the restricted group 2)
 * listens through the app's GroupChannel; ben, a member of both, sends from a second connection.
 */
public class GroupChannelTest extends ChatTestCase {

	private HomeBaseActivity activity;
	private GroupChannel channel;
	/**
	 * Filled by the channel's listener and drained by the test with timed polls.
	 */
	private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

	@Before
	public void signInAsAnna() throws Exception {
		startStandIns();
		activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Id 1 and the Base64 name and password match anna's backend record, which the channel
		// sign-in relies on.
		activity.sessionManager.saveUser("Anna Berg", "1", b64("anna"), b64("anna-pass"), "", "anna@example.com");
	}

	@After
	public void disconnect() throws Exception {
		channel.disconnect();
	}

	@Test
	public void receivesClientChatSentFromASecondConnection() throws Exception {
		listen(1L, "open");
		PrivateChannel ben = benOnChannel(1L);
		JSONObject message = null;
		// Sent until anna's subscription is in place.
		for (int i = 0; i < 50 && message == null; i++) {
			ben.trigger("client-chat", "{\"mid\":\"77\",\"msg\":\"" + b64("hello") + "\",\"name\":\"ben\",\"gid\":\"1\"}");
			message = received.poll(200, TimeUnit.MILLISECONDS);
		}
		assertNotNull(message);
		assertEquals("77", message.getString("mid"));
		assertTrue(channel.isConnected());
	}

	@Test
	public void isRefusedAChannelItHasNoValidSignatureFor() throws Exception {
		listen(2L, "rstd");
		PrivateChannel ben = benOnChannel(2L);
		// anna's channel connects even for group 2, yet she must not be subscribed: over ten
		// rounds of 200 ms nothing reaches her, and ben is the channel's only subscriber.
		assertTrue(waitFor(() -> channel.isConnected()));
		for (int i = 0; i < 10; i++) {
			ben.trigger("client-chat", "{\"mid\":\"78\",\"gid\":\"2\"}");
			assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		}
		assertEquals(1, standIns.pusher.subscribers(channelName(2L)));
	}

	/** The stored password goes to the channel sign-in intact, where its Base64 form holds a '+'. */
	@Test
	public void subscribesWithAPasswordWhoseEncodingHoldsAPlus() throws Exception {
		// The backend password is changed first so the value saved next is one the server accepts;
		// its Base64 form holds a '+', which form decoding would read as a space if it were sent
		// unencoded.
		postAs("anna", "anna-pass", new JSONObject().put("action", "change_upass").put("new_pass", b64("pa>ss")));
		activity.sessionManager.saveUser("Anna Berg", "1", b64("anna"), b64("pa>ss"), "", "anna@example.com");
		listen(1L, "open");
		// One subscriber means the channel sign-in accepted anna with that password.
		assertTrue(waitFor(() -> standIns.pusher.subscribers(channelName(1L)) == 1));
	}

	/**
	 * Marks the group current with the given type, then builds the channel, sets its listener and
	 * connects it; the listener is set before connect so no early message is missed.
	 */
	private void listen(long groupId, String type) {
		activity.storage.setCurrentGroup(new Group_Table(groupId, groupId, "group", "", "", type, "jnd"));
		channel = new GroupChannel(activity, groupId);
		channel.setListener(new GroupChannel.MessageListener() {
			public void onMessage(JSONObject message) {
				received.add(message);
			}
		});
		channel.connect();
	}
}
