/*
 * Walks through the settings screen opened from the side menu. Turning notifications off is kept
 * after the back key closes the screen, later pushes are then dropped, and reopening shows the
 * switch as off. Picking the second language stores es and rebuilds AppConfig.baseUrl from the
 * backend address, the encoded user name string and the language code.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.garnera.config.AppConfig;
import com.garnera.model.SettingsProperty;
import com.garnera.support.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: the notifications switch and the app's language. */
public class SettingsTest extends AppTestCase {

	@Test
	public void notificationsSwitchIsKeptAndObeyedAndTheLanguagePointsTheAppAtItsAddress() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		SettingsActivity settings = open(fromMenu(home, R.id.txtButton, R.string.settings));
		SettingsProperty notifications = settings.findViewById(R.id.txt_notification_btn);
		assertEquals(settings.getString(R.string.on), notifications.getText().toString());

		notifications.performClick();
		// The preference is checked only after the back key has finished the screen.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertFalse(new AppPreferences(storage).isNotificationEnabled());

		// A push that arrives now is dropped.
		Bundle push = new Bundle();
		push.putString("message", "New article");
		push.putString("payload", "{\"type\":\"cau\",\"cat\":\"10\",\"art\":\"101\"}");
		Robolectric.setupService(RJSCloudMessagingService.class).deliver("sender", push);
		assertEquals(0, tables().getNotificationDao().count());
		// A dropped push leaves neither a table row nor a system notification.
		assertEquals(0, shadowOf((NotificationManager) storage.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		settings = open(new Intent(storage, SettingsActivity.class));
		assertEquals(settings.getString(R.string.off), ((TextView) settings.findViewById(R.id.txt_notification_btn)).getText().toString());

		settings.findViewById(R.id.txt_language_btn).performClick();
		// Item 1 of the language dialog is Spanish.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Spanish", ((TextView) settings.findViewById(R.id.txt_language_btn)).getText().toString());
		assertEquals("es", new AppPreferences(storage).getLanguage());
		String user = b64(settings.getString(R.string.user_name));
		// The expected URL joins the backend address, /mobile/, the base64 of R.string.user_name
		// with -un, the language code and index.php.
		assertEquals(standIns.backend.getAddress() + "/mobile/" + user + "-un/es/index.php", AppConfig.baseUrl);
	}
}
