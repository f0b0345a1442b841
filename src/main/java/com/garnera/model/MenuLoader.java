/*
 * Parses the menu JSON held in a string resource once, at construction, into a landing page name
 * and an ordered list of menu entries.
 */
package com.garnera.model;

import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * MenuLoader reads the menu from the menu string resource and stores it in a List structure
 * 
 */
public class MenuLoader {

	private HomeBaseActivity activity = null;
	private String landingPage = "ARTICLES";
	private List<MenuEntry> menuItems = null;

	public MenuLoader(HomeBaseActivity activity) {
		this.activity = activity;
		menuItems = new ArrayList<MenuEntry>();
		loadMenu();
	}

	private void loadMenu() {

		try {
			JSONObject root = new JSONObject(activity.getString(R.string.menu));
			// Falls back to ARTICLES when the key is absent, and the field's initial value also
			// stays if parsing fails.
			landingPage = root.optString("landingpage", "ARTICLES");

			JSONArray menuArray = root.getJSONArray("menu");
			if (menuArray != null) {
				int len = menuArray.length();

				// Missing fields become empty strings through optString; a failure part way
				// through the array is logged and keeps the entries added so far.
				for (int i = 0; i < len; i++) {
					JSONObject entryJson = menuArray.getJSONObject(i);

					MenuEntry entry = new MenuEntry(entryJson.optString("avtar"),
							entryJson.optString("ctype"),
							entryJson.optString("mtxt"),
							entryJson.optString("mcmd"), 
							entryJson.optString("mtxtdes"));

					menuItems.add(entry);
				}
			}

		} catch (Exception exception) {
			HomeBaseActivity.logError(exception);
		}
	}

	public String getLandingPage() {
		return landingPage;
	}

	/**
	 * Returns the loader's own list, so a caller's changes are seen by every other holder.
	 */
	public List<MenuEntry> getMenuItems() {
		return menuItems;
	}
}
