package com.garnera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.garnera.AppTestCase;
import com.garnera.config.AppConfig;
import com.garnera.iyf.AboutUsActivity;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.tables.Group_Table;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.util.HttpAuthorizer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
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
public class GroupChannelTest extends AppTestCase {

	private HomeBaseActivity activity;
	private GroupChannel channel;
	private Pusher second;
	private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

	@Before
	public void signInAsAnna() throws Exception {
		startStandIns();
		activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		activity.sessionManager.saveUser("Anna Berg", "1", b64("anna"), b64("anna-pass"), "", "anna@example.com");
	}

	@After
	public void disconnect() throws Exception {
		channel.disconnect();
		if (second != null) {
			second.disconnect();
		}
	}

	@Test
	public void receivesClientChatSentFromASecondConnection() throws Exception {
		listen(1L, "open");
		PrivateChannel ben = secondConnection(1L);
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
		PrivateChannel ben = secondConnection(2L);
		assertTrue(waitFor(() -> channel.isConnected()));
		for (int i = 0; i < 10; i++) {
			ben.trigger("client-chat", "{\"mid\":\"78\",\"gid\":\"2\"}");
			assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		}
		assertEquals(1, standIns.pusher.subscribers(channelName(2L)));
	}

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

	/** ben's own connection, authorised by the backend stand-in like the app's. */
	private PrivateChannel secondConnection(long groupId) throws Exception {
		String auth = new JSONObject().put("action", "channel_auth").put("gid", groupId).put("username", b64("ben")).put("password", b64("ben-pass")).toString();
		second = new Pusher(standIns.backend.getPusherKey(), new PusherOptions().setAuthorizer(new HttpAuthorizer(AppConfig.baseUrl + "?json=" + auth))
				.setHost("127.0.0.1").setWsPort(standIns.pusher.getPort()).setEncrypted(false));
		second.connect();
		final CountDownLatch subscribed = new CountDownLatch(1);
		PrivateChannel channel = second.subscribePrivate(channelName(groupId), new PrivateChannelEventListener() {
			public void onSubscriptionSucceeded(String name) {
				subscribed.countDown();
			}

			public void onAuthenticationFailure(String message, Exception e) {
			}

			public void onEvent(String name, String event, String data) {
			}
		});
		assertTrue(subscribed.await(10, TimeUnit.SECONDS));
		return channel;
	}

	private String channelName(long groupId) throws Exception {
		return "private-com.garnera.banyan." + b64(activity.getString(R.string.user_name)) + "-un." + groupId;
	}

	private static String b64(String text) throws Exception {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
