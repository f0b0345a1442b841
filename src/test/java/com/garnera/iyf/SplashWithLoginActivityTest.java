package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.garnera.AppTestCase;
import com.garnera.support.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in on the login screen against the backend stand-in. */
public class SplashWithLoginActivityTest extends AppTestCase {

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneIsStored() throws Exception {
		startStandIns();
		final SplashWithLoginActivity activity = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		final String refused = activity.getString(R.string.invalid_pass);

		logIn(activity, "anna", "not-her-password");
		// The refusal comes back from a request, so the latest dialog is polled until its message
		// is the invalid-password text.
		assertTrue(waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && refused.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		assertFalse(new AppPreferences(activity).isLoggedIn());

		// The same activity is used again, so the failed attempt must not have finished it.
		logIn(activity, "anna", "anna-pass");
		assertTrue(waitFor(() -> activity.isFinishing()));
		AppPreferences prefs = new AppPreferences(activity);
		assertTrue(prefs.isLoggedIn());
		// anna's backend record has id 1 and full name Anna Berg; name and password are stored
		// Base64-encoded.
		assertEquals("1", prefs.getMemberId());
		assertEquals("Anna Berg", prefs.getFullName());
		assertEquals(b64("anna"), prefs.getUsername());
		assertEquals(b64("anna-pass"), prefs.getPassword());
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkOrServerTheLoginTellsWhy() throws Exception {
		// Nothing listens on this loopback port: every request fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Port 0 lets the system pick a free port; once the socket is closed, connections to that
		// port fail.
		closed.close();
		System.setProperty("iyf.server", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			final SplashWithLoginActivity activity = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
			ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With every network marked disconnected the app stops before any request, which is
			// why the no_internet dialog is asserted straight after the click without waiting.
			for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
				shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			}
			logIn(activity, "anna", "anna-pass");
			assertEquals(activity.getString(R.string.no_internet), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

			// Back online, the request is made and fails on the closed port; that failure comes
			// later than the click and must give the general error_log message.
			for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
				shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
			}
			final String noReply = activity.getString(R.string.error_log);
			logIn(activity, "anna", "anna-pass");
			assertTrue(waitFor(() -> noReply.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
			// A failed request leaves the screen open and nothing stored.
			assertFalse(activity.isFinishing());
			assertFalse(new AppPreferences(activity).isLoggedIn());
		} finally {
			// Cleared even when an assertion fails, so later tests in the same JVM reach the usual
			// server.
			System.clearProperty("iyf.server");
		}
	}

	/**
	 * Sets both fields and presses the login button; nothing waits here, so callers check the
	 * outcome themselves.
	 */
	private static void logIn(SplashWithLoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.txtuname)).setText(user);
		((EditText) activity.findViewById(R.id.txtpwd)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}
}
