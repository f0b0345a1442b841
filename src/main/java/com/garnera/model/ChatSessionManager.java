/*
 * Keeps one GroupChannel per group id, in step with the groups stored in the local database.
 * refreshSessions reads every group, opens a channel for each group that passes the status filter
 * and has none yet, and reconnects channels that have dropped. removeStaleSessions then
 * disconnects and drops every channel whose group is gone or no longer passes. The other methods
 * look up, remove or close channels in the same map, and each removal disconnects the channel
 * before forgetting it.
 */
package com.garnera.model;

import com.garnera.iyf.HomeBaseActivity;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatSessionManager {
    private HomeBaseActivity activity;
    public HashMap<Long, GroupChannel> sessions;

    public ChatSessionManager(HomeBaseActivity context) {
        this.activity = null;
        this.sessions = null;
        this.activity = context;
        this.sessions = new HashMap<>();
    }

    public void setActivity(HomeBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity must be set, through the constructor or setActivity, before this runs, because
     * the query goes straight to its groupDao.
     */
    public void refreshSessions() {
        if (this.sessions == null) {
            this.sessions = new HashMap<>();
        }
        List<Group_Table> currentGroups = activity.groupDao.queryBuilder().orderAsc(Group_Table_Dao.Properties.Id).list();
        if (currentGroups != null) {
            GroupChannel session;
            for (int i = 0; i < currentGroups.size(); i++) {
                // Only joined groups get a live channel
                if (currentGroups.get(i).getGroupStatus().equalsIgnoreCase("jnd")) {
                    if (this.sessions.get(currentGroups.get(i).getGroupId()) == null) {
                        session = new GroupChannel(this.activity, currentGroups.get(i).getGroupId());
                        session.connect();
                        this.sessions.put(currentGroups.get(i).getGroupId(), session);
                    } else {
                        session = this.sessions.get(currentGroups.get(i).getGroupId());
                        // Reconnects only a channel whose connected flag is still true while the
                        // client reports it is not, meaning it was up and then dropped. A channel
                        // that never reached the connected state is left alone, and the put stores
                        // the same object again.
                        if (session.connected && !session.isConnected()) {
                            session.connect();
                            this.sessions.put(currentGroups.get(i).getGroupId(), session);
                        }
                    }
                }
            }
            // Runs only when the query returned a list, so a null result leaves every existing
            // channel open.
            removeStaleSessions(currentGroups);
        }
    }

    private void removeStaleSessions(List<Group_Table> currentGroups) {
        if (sessions != null) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // calling sessions.remove inside this loop would raise.
            Iterator<Map.Entry<Long, GroupChannel>> iter = this.sessions.entrySet().iterator();
            while (iter.hasNext()) {
                boolean valid = false;
                Map.Entry<Long, GroupChannel> sessionEntry = iter.next();
                int i = 0;
                while (i < currentGroups.size()) {
                    if (sessionEntry.getValue().getGroupId() == currentGroups.get(i).getGroupId().longValue()
                            && currentGroups.get(i).getGroupStatus().equalsIgnoreCase("jnd")) {
                        valid = true;
                        break;
                    }
                    i++;
                }
                if (!valid) {
                    sessionEntry.getValue().disconnect();
                    iter.remove();
                }
            }
        }
    }

    /**
     * Does nothing for an unknown id; a known one is disconnected before it is dropped.
     */
    public void removeSession(long groupId) {
        if (this.sessions.containsKey(groupId)) {
            this.sessions.get(groupId).disconnect();
            this.sessions.remove(groupId);
        }
    }

    /**
     * Returns null when no channel exists for the id.
     */
    public GroupChannel getSession(long groupId) {
        return this.sessions.get(groupId);
    }

    /**
     * The map is cleared rather than replaced, so refreshSessions can keep using it.
     */
    public void closeAll() {
        if (this.sessions != null) {
            for (GroupChannel channel : this.sessions.values()) {
                channel.disconnect();
            }
            this.sessions.clear();
        }
    }
}
