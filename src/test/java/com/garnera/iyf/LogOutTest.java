/*
 * Signs in and waits until the start page has filled the database, the disk cache and the group
 * chat session. It then presses log out in Settings and checks that each of these is emptied. The
 * database check lists every table in sqlite_master except the two that SQLite and Android keep
 * for themselves, so a table added later is covered without changing the test. annaStatus reads
 * the user's status from standIns.backend to check that the server was told of the log out.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garnera.AppTestCase;
import com.garnera.model.DiskCache;
import com.garnera.model.GroupChannel;
import com.garnera.support.AppPreferences;
import com.garnera.support.ApplicationStorage;

import org.json.JSONException;
import org.junit.Test;

/** Log out from Settings. */
public class LogOutTest extends AppTestCase {

	@Test
	public void logOutClearsEverythingAndGoesBackToTheLoginScreen() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		// The name "x" serves only to find the cache's parent directory, whose entries are counted
		// before and after log out.
		final File cache = new DiskCache(storage).fileFor("x").getParentFile();
		// The start page has synced, cached its images and joined the chat of anna's group.
		assertTrue(waitFor(() -> tables().getAdvertisementImagesDao().count() > 0 && cache.list().length > 0
				&& storage.getChatSessionManager() != null && storage.getChatSessionManager().getSession(1L) != null
				&& storage.getChatSessionManager().getSession(1L).isConnected()));
		// The session is kept in a local because getChatSessionManager returns null after log out,
		// yet the old session must still be checked for disconnection.
		final GroupChannel chat = storage.getChatSessionManager().getSession(1L);
		SettingsActivity settings = open(fromMenu(home, R.id.txtButton, R.string.settings));

		settings.findViewById(R.id.btn_logout).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(waitFor(() -> "offline".equals(annaStatus())));
		SQLiteDatabase db = ApplicationStorage.getDatabase();
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		// Requiring more than ten tables stops the loop below from passing without checking
		// anything on an empty or wrong database.
		assertTrue(tables.getCount() > 10);
		while (tables.moveToNext()) {
			// The table name is the assertion message, so a failure names the table that still has
			// rows.
			assertEquals(tables.getString(0), 0, DatabaseUtils.queryNumEntries(db, tables.getString(0)));
		}
		tables.close();
		assertEquals(0, cache.list().length);
		assertFalse(chat.isConnected());
		assertNull(storage.getChatSessionManager());
		AppPreferences prefs = new AppPreferences(storage);
		assertFalse(prefs.isLoggedIn());
		assertFalse(prefs.isCategoriesLoaded());
		assertFalse(prefs.isAdsDownloaded());
	}

	private String annaStatus() {
		try {
			return standIns.backend.records("users").getJSONObject(0).optString("status");
		} catch (JSONException e) {
			// JSONException is checked, so it is rethrown as AssertionError; this lets the lambda
			// passed to waitFor call this method.
			throw new AssertionError(e);
		}
	}
}
