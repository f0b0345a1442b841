/*
 * Covers the forgot-password form, reached through the positive button of the login screen's help
 * dialog. The form sends the typed address to the backend, which records one mail in its outbox on
 * success, and a report view then shows pass_sent_mail. The second test opens the form directly
 * and checks both the local empty-field error and the server's refusal of an unknown address;
 * neither adds to the outbox.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnera.AppTestCase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgot password, from the login screen's Help. */
public class ForgotPasswordTest extends AppTestCase {

	@Test
	public void helpLeadsToTheFormThatMailsThePassword() throws Exception {
		startStandIns();
		final SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_help).performClick();
		// The positive button leads here; the negative one opens the contact screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		final ForgotPasswordActivity form = open(shadowOf(login).getNextStartedActivity());

		((EditText) form.findViewById(R.id.new_password)).setText("anna@example.com");
		form.findViewById(R.id.btn_submit).performClick();
		final TextView report = form.findViewById(R.id.txt_report);
		// The report appears only after the backend answers, so the test waits for it before
		// reading its text.
		assertTrue(waitFor(() -> report.getVisibility() == View.VISIBLE));
		assertEquals(form.getString(R.string.pass_sent_mail), report.getText().toString());
		JSONArray outbox = standIns.backend.records("outbox");
		assertEquals(1, outbox.length());
		assertEquals("anna@example.com", outbox.getJSONObject(0).getString("to"));
	}

	@Test
	public void anEmptyOrUnknownAddressGetsNoMail() throws Exception {
		startStandIns();
		final ForgotPasswordActivity form = open(new Intent(storage, ForgotPasswordActivity.class));
		EditText address = form.findViewById(R.id.new_password);
		final View submit = form.findViewById(R.id.btn_submit);
		// An empty field is refused on the device: email_err shows and submit stays visible, so no
		// request is made.
		submit.performClick();
		assertEquals(form.getString(R.string.email_err), String.valueOf(address.getError()));
		assertEquals(View.VISIBLE, submit.getVisibility());

		address.setText("nobody@example.com");
		submit.performClick();
		// A well-formed address hides submit while the request runs.
		assertEquals(View.GONE, submit.getVisibility());
		// The refusal brings the button back and shows no report.
		assertTrue(waitFor(() -> submit.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, form.findViewById(R.id.txt_report).getVisibility());
		assertEquals(0, standIns.backend.records("outbox").length());
	}
}
