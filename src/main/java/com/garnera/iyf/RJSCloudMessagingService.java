/*
 * Handles incoming cloud messages: when a message has non-empty "message" text, notifications are
 * enabled in user settings and the user is logged in, it posts a system notification, saves the
 * payload to preferences and records the message in the notification table. onMessageReceived
 * opens a DAO session for each message and keeps the message and payload in fields that
 * saveNotification later reads, so those fields must be set before it runs. showNotification
 * shares the static AppConfig.unreadCount with the rest of the app, using it both as the displayed
 * count and as the notification id.
 */
package com.garnera.iyf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.garnera.config.AppConfig;
import com.garnera.support.AppPreferences;
import com.garnera.support.ApplicationStorage;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.DaoSession;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import java.util.List;

import org.json.JSONObject;

public class RJSCloudMessagingService extends GcmListenerService {

    private DaoMaster daoMaster;
    private SQLiteDatabase database;
    private DaoSession daoSession;
    private Notification_Table_Dao notificationDao;
    private String payload = null;
    private String message = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String receivedMessage = null;
        if (data.keySet().contains("message")) {
            receivedMessage = data.get("message").toString();
        }
        // The timestamp is updated for every received message, including those without text,
        // before any filtering.
        AppConfig.lastUpdateTime = System.currentTimeMillis();
        if (receivedMessage != null && !receivedMessage.isEmpty()) {
            database = ApplicationStorage.getDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            // Clearing the identity scopes makes the queries below read rows from the database
            // instead of returning entities cached in the session.
            daoSession.clearIdentityScopes();
            notificationDao = daoSession.getNotificationDao();

            Object payloadValue = data.get("payload");
            payload = payloadValue != null ? payloadValue.toString() : null;
            message = receivedMessage;
            if (isNotificationEnabled(this)) {
                // A null or empty payload ends processing here, so no notification is shown and
                // nothing is stored.
                if (payload != null && payload.length() > 0) {
                    try {
                        AppPreferences preferences = new AppPreferences(RJSCloudMessagingService.this);
                        if (preferences.isLoggedIn()) {
                            // The notification is posted and the payload saved before the JSON is
                            // parsed, so a payload that fails to parse still shows a notification
                            // but is never written to the table, because the exception jumps to
                            // the catch block.
                            showNotification(this, message);
                            preferences.setPayload(payload);
                            JSONObject payloadJson = new JSONObject(payload);
                            // Drop stored notifications that carry the same payload
                            if (payloadJson.optString("type").equalsIgnoreCase("chu")) {
                                // The count check skips the query when the table is empty.
                                if (notificationDao.count() > 0) {
                                    List<Notification_Table> duplicates = notificationDao.queryBuilder().where(Notification_Table_Dao.Properties.NotificationData.eq(payload)).list();
                                    if (duplicates.size() > 0) {
                                        notificationDao.deleteInTx(duplicates);
                                    }
                                }
                            }
                            // Keep at most 10 notifications, removing the oldest one first
                            if (notificationDao.count() < 10) {
                                saveNotification();
                            } else {
                                // With 10 or more rows, the single row with the lowest Id is
                                // deleted before the insert, so a table holding 10 rows stays at
                                // 10.
                                List<Notification_Table> oldestFirst = notificationDao.queryBuilder().orderAsc(Notification_Table_Dao.Properties.Id).list();
                                notificationDao.delete(oldestFirst.get(0));
                                saveNotification();
                            }
                        }
                    } catch (Exception e) {
                        HomeBaseActivity.logError(e);
                    }
                }
            }
        }
    }

    private void saveNotification() {
        // The row holds the message text, the raw payload string, 0 and the current time, with
        // null as its first argument.
        notificationDao.insert(new Notification_Table(null, message, payload, 0L, System.currentTimeMillis()));
    }

    private boolean isNotificationEnabled(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(AppConfig.PrefKey.USER_SETTINGS_FILE_NAME.name(), Context.MODE_PRIVATE);
        // The default is true, so a user who never changed the setting still gets notifications.
        return sharedPreferences.getBoolean(AppConfig.PrefKey.NOTIFICATION.name(), true);
    }

    private void showNotification(Context context, String message) {

        // Example: with unreadCount at 0, the first message gets id 1 and shows its own text. The
        // next one raises the count to 2, and its text is replaced by the pending-notifications
        // string formatted with 2.
        if (AppConfig.unreadCount > 0) {
            AppConfig.unreadCount++;
            message = context.getString(R.string.new_notification_pending, AppConfig.unreadCount);
        } else {
            AppConfig.unreadCount++;
        }
        Intent notificationIntent = new Intent(context, NotificationManagerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(PendingIntent.getActivity(context, AppConfig.unreadCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.csc_logo)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message);
        // Each notification uses the new count as its id, so earlier notifications stay visible
        // instead of being replaced. The same number is the PendingIntent request code.
        notificationManager.notify(AppConfig.unreadCount, builder.build());
    }

}
