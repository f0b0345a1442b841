/*
 * Base for group chat tests, in which the app's user and a second user, ben, act at the same time.
 * startAs signs in and waits until the groups are stored and the app holds one subscription on
 * each joined group's channel. ben then joins a channel through his own Pusher connection,
 * authorised by the same backend call the app makes. Events ben receives on "client-chat" are
 * queued in toBen for tests to read. ben's connection is kept in a field so disconnectBen can
 * close it after each test.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garnera.AppTestCase;
import com.garnera.config.AppConfig;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.util.HttpAuthorizer;
import com.pusher.client.util.UrlEncodedConnectionFactory;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;

/**
 * Group chat from the app's start: a user signs in on the stand-ins; ben, a member of every group,
 * acts from outside the app (his own requests and his own Pusher connection).
 */
public abstract class ChatTestCase extends AppTestCase {

	/**
	 * Set by benOnChannel only; null in tests that never connect ben.
	 */
	private Pusher ben;
	/** The client-chat events ben's connection receives. */
	protected final BlockingQueue<JSONObject> toBen = new LinkedBlockingQueue<JSONObject>();

	@After
	public void disconnectBen() {
		if (ben != null) {
			ben.disconnect();
		}
	}

	/** Signs in and waits until the start page has synced the groups and opened the joined ones' channels. */
	protected HomeActivity startAs(String user, String password) throws Exception {
		startStandIns();
		HomeActivity home = open(signIn(user, password));
		// Three groups and four member rows mark the group sync as finished.
		assertTrue(waitFor(() -> tables().getGroupDao().count() == 3 && tables().getMemberInfoDao().count() == 4));
		for (Group_Table group : tables().getGroupDao().loadAll()) {
			// Only groups whose status is "jnd" must have the app subscribed; other groups have no
			// subscriber to wait for.
			if (group.getGroupStatus().equals("jnd")) {
				assertTrue(waitFor(() -> standIns.pusher.subscribers(channelName(group.getGroupId())) == 1));
			}
		}
		return home;
	}

	/** The groups screen from the start page's side menu, its list filled. */
	protected GroupViewActivity openGroups(HomeActivity home) {
		GroupViewActivity groups = open(fromMenu(home, R.id.txtButton, R.string.chat));
		assertTrue(waitFor(() -> groups.listItemViews.size() == 3));
		return groups;
	}

	protected static ListView groupList(GroupViewActivity groups) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) groups.findViewById(R.id.listview_1)).getRefreshableView();
	}

	/** A request of ben's own to the backend. */
	protected JSONObject asBen(JSONObject request) throws Exception {
		return postAs("ben", "ben-pass", request);
	}

	/** ben on a group's channel from his own connection, authorised by the backend like the app. */
	protected PrivateChannel benOnChannel(long groupId) throws Exception {
		String auth = new JSONObject().put("action", "channel_auth").put("gid", groupId).put("username", b64("ben")).put("password", b64("ben-pass")).toString();
		ben = new Pusher(standIns.backend.getPusherKey(), new PusherOptions().setAuthorizer(new HttpAuthorizer(AppConfig.baseUrl, new UrlEncodedConnectionFactory(Collections.singletonMap("json", auth))))
				.setHost("127.0.0.1").setWsPort(standIns.pusher.getPort()).setEncrypted(false));
		ben.connect();
		// subscribePrivate returns before authorisation ends, so the latch holds the test back
		// until the subscription has succeeded.
		final CountDownLatch subscribed = new CountDownLatch(1);
		PrivateChannel channel = ben.subscribePrivate(channelName(groupId), new PrivateChannelEventListener() {
			public void onSubscriptionSucceeded(String name) {
				subscribed.countDown();
			}

			// A failed authorisation is not reported here; it shows only as the 10-second await
			// running out.
			public void onAuthenticationFailure(String message, Exception e) {
			}

			public void onEvent(String name, String event, String data) {
				try {
					toBen.add(new JSONObject(data));
				} catch (Exception e) {
					// Data that is not JSON fails the test instead of being dropped.
					throw new AssertionError(e);
				}
			}
		}, "client-chat");
		assertTrue(subscribed.await(10, TimeUnit.SECONDS));
		return channel;
	}

	/** ben's message on a group's channel, once the app listens there too. */
	protected void benSays(PrivateChannel channel, long groupId, String text) throws Exception {
		// Two subscribers means the app listens on the channel as well as ben, so the message
		// cannot be triggered before the app is there to receive it.
		assertTrue(waitFor(() -> standIns.pusher.subscribers(channelName(groupId)) == 2));
		// The text goes out as base64 in "msg", with a fixed message id of "900" and the current
		// time as its timestamp.
		channel.trigger("client-chat", new JSONObject().put("mid", "900").put("msg", b64(text)).put("tstmp", String.valueOf(System.currentTimeMillis()))
				.put("name", "ben").put("full_name", "Ben Ode").put("gid", String.valueOf(groupId)).toString());
	}

	protected String channelName(long groupId) {
		// Combines the base64 of the user name resource with the group id, so it must match the
		// name the app builds for the same group.
		return "private-com.garnera.banyan." + b64(storage.getString(R.string.user_name)) + "-un." + groupId;
	}

	/** The stored group with the server's id, or null. */
	protected Group_Table group(long groupId) {
		// unique returns null when no row has this id.
		return tables().getGroupDao().queryBuilder().where(Group_Table_Dao.Properties.Group_id.eq(groupId)).unique();
	}
}
