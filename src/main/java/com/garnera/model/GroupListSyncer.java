/*
 * Fetches the chat group list from the server on a new thread that the constructor starts,
 * replaces the stored groups and members with the response, then starts the chat session. The
 * session manager's synced flag gates the download; when it is set, the thread goes straight to
 * startChatSession. Any exception, including a malformed response, is logged and also skips
 * startChatSession.
 */
package com.garnera.model;

import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Member_Info_Table;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 GroupListSyncer downloads the group list from the server on a background thread,
 stores the groups and their members, and then starts the chat session.
 */

public class GroupListSyncer {

	private HomeBaseActivity activity = null; 

	public GroupListSyncer(HomeBaseActivity activity) {
		this.activity = activity;
		syncGroups();
	}
	
	private void syncGroups() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				
				try {

					// When already synced, the download is skipped but the chat session
					// still starts.
					if (!activity.sessionManager.isGroupsSynced()) {

						activity.downloadStarted = true;

						JSONObject request = new JSONObject();
						request.put("ver", AppConfig.versionName);
						request.put("action", "group_list");
						request.put("dev", "AP");
						request.put("member_id", activity.sessionManager.getMemberId());

						if (activity.sessionManager.isLoggedIn()) {
							request.put("username", activity.sessionManager.getUsername());
							request.put("password", activity.sessionManager.getPassword());
						}

						JSONObject result = null;
					 	int attempts = 0;

						// up to three attempts
						do {

					 		// Posts up to three times in a row with no pause and stops at the
					 		// first non-null reply; for example, null, null, then a reply uses the
					 		// third.
					 		result = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);

					 	} while (++attempts < 3 && result == null);

						// A missing check field throws and is logged; any value other than Success
						// leaves the stored rows and the synced flag untouched.
						if (result != null && result.get("check").toString().equalsIgnoreCase("Success")) {

							// Both tables are emptied and the flag cleared before inserting, so a
							// failure part way through leaves the flag off and the next run
							// downloads again.
							activity.groupDao.deleteAll();
							activity.memberInfoDao.deleteAll();
							activity.sessionManager.setGroupsSynced(false);


							activity.sessionManager.setGroupsTimestamp(result.getString("tstmp"));



							JSONArray groups = result.getJSONArray("chat_groups");
							Group_Table[] groupTables = new Group_Table[groups.length()];

							for (int i = 0; i < groups.length(); i++) {

								JSONObject group = groups.getJSONObject(i);
								String groupId = group.optString("group_id");

								// Local ids run from 1 in response order; the server's group id is
								// stored as a parsed long, and a non-numeric id throws into the
								// catch.
								groupTables[i] = new Group_Table(
										Long.valueOf(i + 1), 	// id
										Long.valueOf(groupId),
										group.optString("name"),
										group.optString("icon"),
										group.optString("description"),
										group.optString("type"),
										group.optString("status"));

								JSONArray members  = group.getJSONArray("members");
								Member_Info_Table[] memberInfoTables = new Member_Info_Table[members.length()];

								for (int j = 0; j < members.length(); j++) {

									String memberId = members.getJSONObject(j).optString("id");
									String memberFullName = members.getJSONObject(j).optString("full_name");
									String memberIcon = members.getJSONObject(j).optString("icon");

									memberInfoTables[j] = new Member_Info_Table(
											Long.valueOf(j + 1),
											Long.valueOf(groupId),
											Long.valueOf(memberId),
											memberFullName,
											memberIcon);
								}

								// Members are written one group at a time inside the loop, while
								// all groups are written in a single batch afterwards.
								activity.memberInfoDao.insertInTx(memberInfoTables);
							}

							activity.groupDao.insertInTx(groupTables);
							// Reached only after every insert has succeeded.
							activity.sessionManager.setGroupsSynced(true);

						} 
					}
					
					activity.startChatSession();
					
				} catch (Exception exception) {
					HomeBaseActivity.logError(exception);
				}
			}
		};
		
		thread.start();
	}
}
