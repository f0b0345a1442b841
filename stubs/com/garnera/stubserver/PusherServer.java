/*
 * Stand-in for the Pusher service the group chat connects to (model.GroupChannel): the part of the
 * Pusher WebSocket protocol that pusher-java-client 1.8.2 speaks. It greets a connection on
 * /app/<key> with pusher:connection_established and a socket id, subscribes public channels and
 * private ones whose auth carries the signature the backend stand-in's channel_auth issues (key and
 * secret shared through the data file), refuses a bad signature with pusher:error, relays client
 * events on private channels to the channel's other subscribers, and answers pusher:ping with
 * pusher:pong. Built on the WebSocket server the Pusher client library brings. Loopback only.
 */
package com.garnera.stubserver;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import org.json.JSONException;
import org.json.JSONObject;

public class PusherServer extends WebSocketServer {

	private final String key;
	private final String secret;
	private final Map<WebSocket, String> socketIds = new HashMap<WebSocket, String>();
	private final Map<String, Set<WebSocket>> channels = new HashMap<String, Set<WebSocket>>();
	private int nextSocket = 1;

	public PusherServer(int port, String key, String secret) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.key = key;
		this.secret = secret;
	}

	/** Starts listening and waits until the port is bound. */
	public PusherServer begin() throws InterruptedException {
		start();
		for (int i = 0; i < 500 && getPort() <= 0; i++) {
			Thread.sleep(10);
		}
		return this;
	}

	/** Host and port, for PusherOptions.setHost/setWsPort. */
	public String getHostAndPort() {
		return "127.0.0.1:" + getPort();
	}

	/** How many connections are subscribed to the channel. */
	public synchronized int subscribers(String channel) {
		return channels.containsKey(channel) ? channels.get(channel).size() : 0;
	}

	@Override
	public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
		String path = handshake.getResourceDescriptor();
		// Only the app key in the path is checked, and query parameters such as the protocol
		// version are ignored; Pusher refuses a missing or unsupported protocol version.
		if (!path.startsWith("/app/" + key + "?") && !path.equals("/app/" + key)) {
			send(conn, "pusher:error", null, error("Application does not exist", 4001));
			conn.close(4001, "Application does not exist");
			return;
		}
		String socketId = (nextSocket++) + "." + Math.abs((long) (Math.random() * 1e9));
		socketIds.put(conn, socketId);
		send(conn, "pusher:connection_established", null, "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}");
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		socketIds.remove(conn);
		for (Set<WebSocket> members : channels.values()) {
			members.remove(conn);
		}
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		try {
			JSONObject frame = new JSONObject(message);
			String event = frame.optString("event");
			Object raw = frame.opt("data");
			JSONObject data = raw instanceof JSONObject ? (JSONObject) raw : raw instanceof String && ((String) raw).startsWith("{") ? new JSONObject((String) raw) : new JSONObject();
			if (event.equals("pusher:ping")) {
				send(conn, "pusher:pong", null, "{}");
			} else if (event.equals("pusher:subscribe")) {
				subscribe(conn, data.optString("channel"), data.optString("auth"));
			} else if (event.equals("pusher:unsubscribe")) {
				if (channels.containsKey(data.optString("channel"))) {
					channels.get(data.optString("channel")).remove(conn);
				}
			} else if (event.startsWith("client-")) {
				relay(conn, event, frame.optString("channel"), raw == null ? "" : raw.toString());
			}
		} catch (JSONException e) {
			send(conn, "pusher:error", null, error("Invalid message: " + message, 4200));
		}
	}

	private void subscribe(WebSocket conn, String channel, String auth) {
		// Presence channels are checked like private ones here: channel_data is neither read nor
		// signed, and subscription_succeeded carries no member list. Pusher signs the socket id,
		// channel and channel_data for presence channels and returns the members.
		if (channel.startsWith("private-") || channel.startsWith("presence-")) {
			String expected;
			try {
				expected = key + ":" + BackendServer.sign(secret, socketIds.get(conn) + ":" + channel);
			} catch (Exception e) {
				expected = null;
			}
			if (!auth.equals(expected)) {
				send(conn, "pusher:error", null, error("Invalid signature: Expected HMAC SHA256 hex digest of " + socketIds.get(conn) + ":" + channel + ", but got " + auth, null));
				return;
			}
		}
		if (!channels.containsKey(channel)) {
			channels.put(channel, new HashSet<WebSocket>());
		}
		channels.get(channel).add(conn);
		send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
	}

	/** Client events go only over private channels the sender is subscribed to, and not back to it. */
	private void relay(WebSocket conn, String event, String channel, String data) {
		Set<WebSocket> members = channels.get(channel);
		if (!channel.startsWith("private-") && !channel.startsWith("presence-") || members == null || !members.contains(conn)) {
			send(conn, "pusher:error", null, error("Client event rejected - only supported on private and presence channels the client is subscribed to", 4301));
			return;
		}
		for (WebSocket other : members) {
			if (other != conn) {
				send(other, event, channel, data);
			}
		}
	}

	private static String error(String message, Integer code) {
		try {
			return new JSONObject().put("message", message).put("code", code == null ? JSONObject.NULL : code).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** Every frame carries its data as a JSON string, as the client reads it. */
	private static void send(WebSocket conn, String event, String channel, String data) {
		try {
			JSONObject frame = new JSONObject().put("event", event);
			if (channel != null) {
				frame.put("channel", channel);
			}
			conn.send(frame.put("data", data).toString());
		} catch (Exception e) {
			// the connection went away
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("[pusher stand-in] " + ex);
	}
}
