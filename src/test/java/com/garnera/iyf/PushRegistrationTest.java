/*
 * Checks that the device's Instance ID token reaches the backend's devices records, with the user
 * id under uid and the token under pin. Registration runs in the background after sign-in, and
 * again on a token refresh, but only while a user is stored in preferences. refreshToken plays out
 * the refresh path by hand: the listener service starts RegistrationIntentService, and the test
 * then runs that service's intent synchronously.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnera.AppTestCase;
import com.garnera.support.AppPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push registration in the background: the Instance ID token goes to the server with android_insert. */
public class PushRegistrationTest extends AppTestCase {

	@Test
	public void signingInRegistersThisDeviceForPush() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		assertTrue(waitFor(() -> devices().length() > 0));
		assertEquals(1, devices().length());
		assertEquals("1", devices().getJSONObject(0).getString("uid"));
		assertEquals(token(), devices().getJSONObject(0).getString("pin"));
	}

	@Test
	public void aTokenRefreshIsSentOnlyWhileAUserIsStored() throws Exception {
		startStandIns();
		// The app is running, on its login screen, when the token changes.
		Robolectric.buildActivity(SplashWithLoginActivity.class).setup();
		AppPreferences prefs = new AppPreferences(storage);
		prefs.saveUser("Ben Ode", "2", b64("ben"), b64("ben-pass"), "", "ben@example.com");
		refreshToken();
		assertTrue(waitFor(() -> devices().length() > 0));
		assertEquals("2", devices().getJSONObject(0).getString("uid"));
		assertEquals(token(), devices().getJSONObject(0).getString("pin"));

		// All-null fields clear the stored user, so this refresh must add no record. The sleep
		// gives any background work time to finish before the count.
		prefs.saveUser(null, null, null, null, null, null);
		refreshToken();
		Thread.sleep(1000);
		assertEquals(1, devices().length());
	}

	/** The push host tells the app its token changed; the app hands the work to its intent service. */
	private void refreshToken() {
		Robolectric.buildService(RJSInstanceIDListenerService.class).create().startCommand(0, 1);
		Intent work = shadowOf(storage).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), work.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, work).create().handleIntent();
	}

	/** The Instance ID token for the sender id R.string.serverid. */
	private String token() throws Exception {
		return InstanceID.getInstance(storage).getToken(storage.getString(R.string.serverid), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
	}

	private JSONArray devices() {
		try {
			return standIns.backend.records("devices");
		} catch (JSONException e) {
			// Wrapping the checked JSONException lets devices be called inside waitFor lambdas.
			throw new AssertionError(e);
		}
	}
}
