/*
 * Turns the raw fields of one chat message into display form. The constructor parses an
 * epoch-millisecond timestamp into a short day-month-year time text, or formats the current clock
 * when no timestamp is given. The raw timestamp and the formatted time are both kept and read back
 * separately. toString prints only id, time, user and body.
 */
package com.garnera.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 *GroupChatMessage holds the display data of a group chat message
 */

public class GroupChatMessage {

	/**
	 * Every field starts as an empty string. The constructor replaces them all, and body, avatar
	 * URL and full name may end up null because only setUser ignores null.
	 */
	private String id = "";
	private String time = "";
	private String user = "";
	private String timestamp = "";
	private String body = "";
	private String avatarUrl = "";
	private String fullName = "";

	/**
	 * The timestamp is read as epoch milliseconds; a non-numeric value throws
	 * NumberFormatException. A null or empty timestamp uses the current time. new String fails on
	 * a null id or name.
	 */
	public GroupChatMessage(String id, String timestamp, String user, String body, String avatarUrl, String fullName) {

		this.setId(new String(id));
		this.timestamp = timestamp;
		this.setTimestamp(this.timestamp);

		if (timestamp != null && timestamp.length() != 0) {

			// The formatter uses the device's default locale and time zone, so the same timestamp
			// can read differently across devices. For example, "0" in UTC gives "01-Jan-70 12:00
			// AM", with h running from 1 to 12 beside the AM/PM marker.
			this.setTime(new SimpleDateFormat("dd-MMM-yy h:mm a").format(new Date(Long.valueOf(timestamp))));
		} else {

			// This format has a trailing space that the parsed format lacks.
			this.setTime(currentTimeString());
		}

		this.setUser(new String(user));
		this.setBody(body);
		this.setAvatarUrl(avatarUrl);
		this.fullName = fullName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser() {
		return user;
	}

	/**
	 * A null name keeps the current value, which starts as an empty string.
	 */
	public void setUser(String user) {
		if (user != null)
			this.user = user;
	}

	public String getFullName() {

		return fullName;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public String currentTimeString() {
		return new SimpleDateFormat("dd-MMM-yy h:mm a ").format(new Date());
	}

	@Override
	public String toString() {

		// Each line is a label, "::", the value and a newline; timestamp, avatar URL and full name
		// are left out.
		String msg = "MSG ID::" + this.getId() + "\n";
		msg += "MSG TIME::" + this.getTime() + "\n";
		msg += "MSG BY USER::" + this.getUser() + "\n";
		msg += "MSG::" + this.getBody() + "\n";

		return msg;
	}
}
