package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.facebook.FacebookSdk;
import com.garnera.AppTestCase;
import com.garnera.support.AppPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Facebook and Google sign-in, where R.string.is_social_enabled is "y" (the res/values-mcc999 set;
 * the shipped value shows the password form).
 */
@Config(qualifiers = "mcc999")
public class SocialSignInTest extends AppTestCase {

	@After
	public void forgetTestAccounts() {
		// With null, the Facebook stub's getters fall back to the facebook.test.* system
		// properties and then to fixed defaults, so no account carries over into the next test.
		FacebookSdk.setTestAccount(null, null, null);
		GoogleSignInApi.setTestAccount(null, null, null);
	}

	@Test
	public void facebookSignsInTheUserWithThatEmail() throws Exception {
		startStandIns();
		FacebookSdk.setTestAccount("7001", "Anna Berg", "anna@example.com");
		final SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		// Under mcc999 the social panel is shown and the password form is hidden.
		assertEquals(View.VISIBLE, login.findViewById(R.id.withSocialLogin).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.withoutSocialLogin).getVisibility());

		login.findViewById(R.id.ivFacebook).performClick();
		// The stub login posts its result on the main looper, so the finish is not yet seen when
		// performClick returns and the test has to wait for it.
		assertTrue(waitFor(() -> login.isFinishing()));
		AppPreferences prefs = new AppPreferences(login);
		// The backend already holds anna with id 1 (the password test signs her in the same way),
		// so the matching Facebook email signs in her account and her record gets the Facebook id.
		assertEquals("1", prefs.getMemberId());
		// Credentials are kept Base64-encoded, so the expected value goes through b64 as well.
		assertEquals(b64("anna"), prefs.getUsername());
		assertEquals("7001", user("anna@example.com").getString("fb_uid"));
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookSignsInAnAccountWithoutEmail() throws Exception {
		startStandIns();
		// An empty email makes the GraphRequest stub leave the field out of the /me answer, so the
		// app has only an id and a name to sign in with.
		FacebookSdk.setTestAccount("7002", "Dan Fell", "");
		final SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		login.findViewById(R.id.ivFacebook).performClick();
		assertTrue(waitFor(() -> login.isFinishing()));
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void googleSignsInANewAccount() throws Exception {
		startStandIns();
		GoogleSignInApi.setTestAccount("8001", "Cleo Mar", "cleo@example.com");
		final SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		login.findViewById(R.id.ivGooglePlus).performClick();
		// Unlike the Facebook stub, Google sign-in opens a chooser activity for a result, which
		// the test has to run and answer itself.
		chooseAccount(login);

		assertTrue(waitFor(() -> login.isFinishing()));
		JSONObject created = user("cleo@example.com");
		assertEquals("8001", created.getString("gp_uid"));
		AppPreferences prefs = new AppPreferences(login);
		// No account had this email, so the backend made one; its id and its generated password
		// are what the app must have saved.
		assertEquals(created.getString("id"), prefs.getMemberId());
		assertEquals(b64(created.getString("password")), prefs.getPassword());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelledGoogleSignInShowsTheLoginError() {
		SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		login.findViewById(R.id.ivGooglePlus).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		// Answering the chooser's own intent with RESULT_CANCELED and no data is the user backing
		// out of it.
		shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

		assertEquals(login.getString(R.string.error_log), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(login.isFinishing());
		assertFalse(new AppPreferences(login).isLoggedIn());
	}

	/** Runs the account chooser the app opened and hands its answer back. */
	private static void chooseAccount(SplashWithLoginActivity login) {
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// Fails early if the click opened anything other than the stub chooser.
		assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
		// The chooser is built from the very intent the app sent, and the result it sets is passed
		// back through receiveResult, as Android does when that activity returns.
		SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
		shadowOf(login).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/**
	 * Scans the backend's users records in order and returns the first with that email; a missing
	 * user fails the test with an AssertionError instead of returning null.
	 */
	private JSONObject user(String email) throws Exception {
		JSONArray users = standIns.backend.records("users");
		for (int i = 0; i < users.length(); i++) {
			if (email.equals(users.getJSONObject(i).getString("email"))) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError("no user " + email);
	}
}
