/*
 * Holds a realtime private-channel subscription for one chat group and routes what arrives on it.
 * The constructor builds the channel name from the Base64 form of the user name and the group id.
 * connect then creates a Pusher client on a background thread; its authorizer posts the member's
 * credentials as a JSON form field, and the client subscribes and binds the client-chat event.
 * Incoming events go to the registered MessageListener when that group is open on screen;
 * otherwise they are stored as a notification and posted to the system tray. trigger sends on the
 * same channel, and disconnect drops both the client and the listener.
 */
package com.garnera.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;
import com.pusher.client.util.UrlEncodedConnectionFactory;
import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.NotificationManagerActivity;
import com.garnera.iyf.R;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GroupChannel {
    private HomeBaseActivity activity;
    private String channelName;
    private final String eventName;
    /**
     * Written from the connection-state callback and read by ChatSessionManager to spot a dropped
     * connection.
     */
    public boolean connected;
    private long groupId;
    private MessageListener listener;
    private PrivateChannel channel;
    private Pusher pusher;

    public interface MessageListener {
        void onMessage(JSONObject message);
    }


    /**
     * A null groupId throws NullPointerException when it is unboxed into the long field.
     */
    public GroupChannel(HomeBaseActivity context, Long groupId) {
        this.activity = null;
        this.channelName = "private-channel";
        this.eventName = "client-chat";
        this.connected = false;
        this.groupId = 0;
        this.listener = null;
        this.channel = null;
        this.pusher = null;
        this.connected = false;
        this.activity = context;
        this.groupId = groupId;
        String encodedUsername = "";
        try {
            // NO_WRAP keeps the encoded name on one line. If this throws, encodedUsername stays
            // empty and the suffix is not added.
            encodedUsername = new String(Base64.encode(context.getString(R.string.user_name).getBytes("UTF-8"), Base64.NO_WRAP));
            encodedUsername = encodedUsername + "-un";
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
        // subscribePrivate only accepts names that start with private-, and subscribing such a
        // name is what makes the client call the authorizer.
        this.channelName = "private-com.garnera.banyan." + encodedUsername + "." + groupId;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once, and the client, the channel and the connected flag are only set later on
     * the new thread. A trigger call made right after this may therefore find channel still null.
     */
    public void connect() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject authRequest = new JSONObject();
                    authRequest.put("ver", AppConfig.versionName);
                    authRequest.put("action", "channel_auth");
                    authRequest.put("dev", "AP");
                    authRequest.put("member_id", GroupChannel.this.activity.sessionManager.getMemberId());
                    authRequest.put("gid", GroupChannel.this.groupId);
                    authRequest.put("username", GroupChannel.this.activity.sessionManager.getUsername());
                    authRequest.put("password", GroupChannel.this.activity.sessionManager.getPassword());
                    // The whole auth request travels as one form field named json and is posted to
                    // AppConfig.baseUrl when the private channel is subscribed.
                    PusherOptions options = new PusherOptions().setAuthorizer(new HttpAuthorizer(AppConfig.baseUrl, new UrlEncodedConnectionFactory(Collections.singletonMap("json", authRequest.toString()))));
                    // When the iyf.pusher.host system property is set, the client connects to that
                    // host over an unencrypted WebSocket on the port in iyf.pusher.port, or 80 by
                    // default.
                    if (System.getProperty("iyf.pusher.host") != null) options.setHost(System.getProperty("iyf.pusher.host")).setWsPort(Integer.getInteger("iyf.pusher.port", 80)).setEncrypted(false);
                    GroupChannel.this.pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
                    GroupChannel.this.pusher.connect();
                    // Listening for ConnectionState.ALL refreshes the connected flag on every
                    // transition, so after each change it matches isConnected.
                    GroupChannel.this.pusher.connect(new ConnectionEventListener() {
                        @Override
                        public void onConnectionStateChange(ConnectionStateChange change) {
                            GroupChannel.this.connected = GroupChannel.this.isConnected();
                        }

                        @Override
                        public void onError(String message, String code, Exception e) {
                        }
                    }, ConnectionState.ALL);
                    GroupChannel.this.channel = GroupChannel.this.pusher.subscribePrivate(GroupChannel.this.channelName, new PrivateChannelEventListener() {
                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                        }

                        @Override
                        public void onEvent(String channelName, String eventName, String data) {
                            try {
                                JSONObject message = new JSONObject(data);
                                // Messages for a group that is not open on screen become notifications
                                if (GroupChannel.this.activity.storage.getCurrentGroup() == null || !GroupChannel.this.activity.storage.getCurrentGroup().getGroupId().toString().equalsIgnoreCase(message.optString("gid")) || GroupChannel.this.listener == null) {
                                    // For example, gid 42 gives {"grp":"42","type":"chu"}. The
                                    // same string is the session payload and the key used to
                                    // replace earlier notifications for this group.
                                    String notificationData = "{\"grp\":\"" + message.optString("gid") + "\",\"type\":\"chu\"}";
                                    GroupChannel.this.activity.sessionManager.setPayload(notificationData);
                                    // A missing gid falls back to "0", and a non-numeric one
                                    // throws and is logged. When no stored group matches, nothing
                                    // is saved or shown, but the payload has already been set.
                                    List<Group_Table> groups = GroupChannel.this.activity.groupDao.queryBuilder().where(Group_Table_Dao.Properties.Group_id.eq(Long.parseLong(message.optString("gid", "0")))).list();
                                    if (groups.size() > 0) {
                                        // Removing this group's earlier notification first keeps
                                        // one entry per group and can free a slot before the
                                        // ten-item check.
                                        GroupChannel.this.deleteNotificationsByData(notificationData);
                                        String text = "New message received in " + groups.get(0).getGroupName();
                                        // Keep at most ten stored notifications
                                        if (GroupChannel.this.activity.notificationDao.count() >= 10) {
                                            List<Notification_Table> notifications = GroupChannel.this.activity.notificationDao.queryBuilder().orderAsc(Notification_Table_Dao.Properties.Id).list();
                                            // The entry with the lowest Id is removed as the
                                            // oldest.
                                            GroupChannel.this.activity.notificationDao.delete(notifications.get(0));
                                        }
                                        GroupChannel.this.saveNotification(text, notificationData);
                                        GroupChannel.this.showNotification(GroupChannel.this.activity, text, groups.get(0));
                                    }
                                } else {
                                    // Called on the thread that delivered the event; nothing here
                                    // switches to the UI thread.
                                    GroupChannel.this.listener.onMessage(message);
                                }
                            } catch (Exception e) {
                                HomeBaseActivity.logError(e);
                            }
                        }
                    }, "client-chat");
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        }.start();
    }

    /**
     * Matches the stored data string exactly and deletes all the matches in one transaction.
     */
    public void deleteNotificationsByData(String data) {
        List<Notification_Table> oldItems = this.activity.notificationDao.queryBuilder().where(Notification_Table_Dao.Properties.NotificationData.eq(data)).list();
        if (oldItems.size() > 0) {
            this.activity.notificationDao.deleteInTx(oldItems);
        }
    }

    private void saveNotification(String text, String data) {
        this.activity.notificationDao.insert(new Notification_Table(null, text, data, 0L, System.currentTimeMillis()));
    }

    /**
     * AppConfig.unreadCount is a global counter that every channel shares. The first notification
     * shows the given text; each later one replaces it with the pending-count string, so a count
     * of 2 becomes 3 and the text reports 3. The counter is also the notification id and the
     * PendingIntent request code, so each post becomes a separate tray entry with its own intent.
     */
    private void showNotification(Context context, String message, Group_Table group) {
        if (AppConfig.unreadCount > 0) {
            AppConfig.unreadCount++;
            message = context.getString(R.string.new_notification_pending, AppConfig.unreadCount);
        } else {
            AppConfig.unreadCount++;
        }
        Intent notificationIntent = new Intent(context, NotificationManagerActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationManagerActivity instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("notify", true);
        notificationIntent.putExtras(bundle);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(AppConfig.unreadCount, new android.support.v7.app.NotificationCompat.Builder(context).setContentIntent(PendingIntent.getActivity(context, AppConfig.unreadCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.drawable.csc_logo).setTicker(message).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(context.getString(R.string.app_name)).setContentText(message).build());
    }

    /**
     * Runs off the calling thread. Any failure, including a channel that is not subscribed yet, is
     * only logged and the payload is dropped.
     */
    public void trigger(final JSONObject payload) {
        new Thread() {
            @Override
            public void run() {
                try {
                    GroupChannel.this.channel.trigger("client-chat", payload.toString());
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        }.start();
    }

    /**
     * Exceptions from the client are swallowed. Afterwards isConnected reports false, and a late
     * event finds no listener and takes the notification path.
     */
    public void disconnect() {
        try {
            if (this.pusher != null) {
                this.pusher.disconnect();
            }
            this.pusher = null;
            clearListener();
        } catch (Exception e) {
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Reads the client's live state, unlike the connected field, which changes only in the state
     * callback.
     */
    public boolean isConnected() {
        return this.pusher != null && this.pusher.getConnection().getState() == ConnectionState.CONNECTED;
    }
}
