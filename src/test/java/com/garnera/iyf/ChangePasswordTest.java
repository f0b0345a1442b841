package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.garnera.support.AppPreferences;
import com.garnera.tables.User_Detail_Table;

import org.junit.Test;

/** Change password, from Settings. */
public class ChangePasswordTest extends AppTestCase {

	@Test
	public void settingsChangesThePasswordAndStoresTheNewOne() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		SettingsActivity settings = open(fromMenu(home, R.id.txtButton, R.string.settings));
		settings.findViewById(R.id.txt_change_password_btn).performClick();
		final ChangePasswordActivity form = open(shadowOf(settings).getNextStartedActivity());

		fill(form, "anna-pass", "summer-2025", "summer-2025");
		form.findViewById(R.id.btn_submit).performClick();
		final TextView message = form.findViewById(R.id.txt_msg);
		assertTrue(waitFor(() -> message.getVisibility() == View.VISIBLE));
		assertEquals(form.getString(R.string.password_has_chngd), message.getText().toString());
		// The app keeps the new password as base64 while the backend stores it as plain text, so
		// both places are compared.
		assertEquals(b64("summer-2025"), new AppPreferences(storage).getPassword());
		assertEquals("summer-2025", standIns.backend.records("users").getJSONObject(0).getString("password"));
	}

	@Test
	public void emptyShortOrUnmatchedPasswordsAreRefusedBeforeSending() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		ChangePasswordActivity form = open(new Intent(storage, ChangePasswordActivity.class));
		EditText oldPassword = form.findViewById(R.id.old_password);
		EditText newPassword = form.findViewById(R.id.new_password);
		EditText retype = form.findViewById(R.id.retype_password);

		// An empty old password is refused first, with the error on the old-password field.
		fill(form, "", "summer-2025", "summer-2025");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.enter_old_password), String.valueOf(oldPassword.getError()));

		// "short" is refused by length; the three cases each leave their error on a different
		// field.
		fill(form, "anna-pass", "short", "short");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.password_length), String.valueOf(newPassword.getError()));

		// The two new passwords differ by one character, which must be enough for them to be
		// refused as a mismatch.
		fill(form, "anna-pass", "summer-2025", "summer-2026");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals(form.getString(R.string.password_match), String.valueOf(retype.getError()));

		// Local checks send nothing, so both stored passwords stay unchanged and the button stays
		// available.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(b64("anna-pass"), new AppPreferences(storage).getPassword());
		assertEquals("anna-pass", standIns.backend.records("users").getJSONObject(0).getString("password"));
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheServer() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		ChangePasswordActivity form = open(new Intent(storage, ChangePasswordActivity.class));
		fill(form, "not-her-password", "summer-2025", "summer-2025");
		form.findViewById(R.id.btn_submit).performClick();

		final String refused = form.getString(R.string.err_in_chng_password);
		// The server's refusal arrives as an alert, so its message is polled until it matches.
		assertTrue(waitFor(() -> refused.equals(alertMessage())));
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(b64("anna-pass"), new AppPreferences(storage).getPassword());
		assertEquals("anna-pass", standIns.backend.records("users").getJSONObject(0).getString("password"));
	}

	@Test
	public void theFormOpensEmptyWhenAContactFormKeptTheUsersDetails() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		// The row a sent contact form keeps.
		tables().getUserDetailDao().insert(new User_Detail_Table(null, "Anna Berg", "anna@example.com", "555 0101"));
		ChangePasswordActivity form = open(new Intent(storage, ChangePasswordActivity.class));
		// The kept name, email and phone must not leak into any password field.
		assertEquals("", text(form, R.id.old_password));
		assertEquals("", text(form, R.id.new_password));
		assertEquals("", text(form, R.id.retype_password));
	}

	/**
	 * Sets all three fields at once, so each submit sees exactly the values of that step.
	 */
	private static void fill(ChangePasswordActivity form, String old, String now, String again) {
		((EditText) form.findViewById(R.id.old_password)).setText(old);
		((EditText) form.findViewById(R.id.new_password)).setText(now);
		((EditText) form.findViewById(R.id.retype_password)).setText(again);
	}
}
