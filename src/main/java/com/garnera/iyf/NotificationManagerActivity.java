/*
 * Routes the user after a notification is opened, based on the payload saved in the session.
 * onPostStart calls routePayload, which parses that JSON and branches on its "type". For "chu", it
 * looks up the group named by "grp" and hands off to launchNext. For "lnk", it opens the URL in
 * "rl" when the unread count is 0 or 1. Any other type goes to launchNext(false). With no stored
 * payload, or on any exception, the app is restarted. AppConfig.unreadCount chooses between a
 * single-item destination and the notification list, and is set to 0 when this activity hands off
 * or fails.
 */
package com.garnera.iyf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garnera.config.AppConfig;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import java.util.List;

import org.json.JSONObject;

public class NotificationManagerActivity extends HomeBaseActivity {

    private String notificationJson = null;
    private String notificationType = null;
    private String groupId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayouts(R.layout.sliding_menu,
                R.layout.notification);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostStart() {
        routePayload();
    }

    private void routePayload() {
        try {
            if ((notificationJson = sessionManager.getPayload()) != null) {
                JSONObject payload = new JSONObject(notificationJson);
                notificationType = payload.optString(
                        "type");

                if (notificationType.equalsIgnoreCase(
                        "chu")) {
                    // A missing "grp" defaults to "0". A non-numeric value makes parseLong throw,
                    // so the catch clears the payload and restarts the app.
                    groupId = payload.optString("grp",
                            "0");

                    groupDao = daoSession.getGroupDao();

                    List<Group_Table> groups = groupDao.queryBuilder()
                            .where(Group_Table_Dao.Properties.Group_id
                                    .eq(Long.parseLong(groupId))).list();
                    if (groups.size() > 0) {
                        storage.setCurrentGroup(groups.get(0));
                        launchNext(true);
                    } else {
                        launchNext(false);
                    }
                } else if (notificationType.equalsIgnoreCase(
                        "lnk")) {
                    // With more than one unread notification, the link is not opened and the user
                    // goes to the notification list instead.
                    if (AppConfig.unreadCount != 0 && AppConfig.unreadCount != 1) {
                        launchNext(false);
                    } else {
                        // Drop the stored notification and open its link
                        List<Notification_Table> notifications = notificationDao.queryBuilder()
                                .where(Notification_Table_Dao.Properties.NotificationData
                                        .eq(notificationJson)).list();
                        if (notifications.size() > 0) {
                            notificationDao.deleteInTx(notifications);
                        }
                        AppConfig.unreadCount = 0;
                        sessionManager.setPayload(null);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(payload.optString("rl"))));
                        finish();
                    }
                } else {
                    launchNext(false);
                }
            } else {
                restartApp();
            }
        } catch (Exception e) {
            AppConfig.unreadCount = 0;
            sessionManager.setPayload(null);
            logError(e);
            restartApp();
        }
    }

    private void launchNext(boolean isChat) {
        sessionManager.setPayload(null);
        AppConfig.isRestarting = true;
        Intent intent = new Intent(this,
                NotificationActivty.class);

        // GroupChat opens only for a "chu" payload whose group was found, with 0 or 1 unread.
        // Otherwise the notification list opens. For example, an unreadCount of 1 with isChat
        // false gives the list with "single" set, while 3 gives the list without it.
        if ((AppConfig.unreadCount == 0 || AppConfig.unreadCount == 1)
                && isChat)
            intent = new Intent(this, GroupChat.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putBoolean("notify", true);
        if (AppConfig.unreadCount == 1 && !isChat) {
            extras.putBoolean("single", true);
        }
        intent.putExtras(extras);
        // Reset only after the extras above have read the count.
        AppConfig.unreadCount = 0;
        finish();
        startActivity(intent);
    }
}
