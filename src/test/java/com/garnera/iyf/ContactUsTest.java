/*
 * Drives the contact screen with Robolectric against the backend that startStandIns brings up,
 * checking the company-details dialog and the contact form. One test reaches the screen from the
 * home menu as a signed-in user and follows a sent form to the backend's inbox record and the
 * locally kept user phone. The other reaches it from the login screen's help dialog and walks each
 * field's refusal in turn, then sends with the backend stopped. The helpers work as a pair: fill
 * resets all four fields, and refused submits and expects an error on exactly one field.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.garnera.tables.User_Detail_Table;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The contact screen: the company's details and the contact form. */
public class ContactUsTest extends AppTestCase {

	@Test
	public void companyDetailsAreShownAndTheFormIsSent() throws Exception {
		// The backend has to run first, because the test later reads its inbox records through
		// standIns.backend.
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		ContactUsActivity contact = open(fromMenu(home, R.id.txtButton, R.string.ctus));
		assertCompanyDetailsShown(contact);

		// The name field arrives already filled from the signed-in account, so the test fills only
		// email, phone and comment, and the name that is sent depends on that prefill.
		assertEquals("Anna Berg", text(contact, R.id.name));
		((EditText) contact.findViewById(R.id.email)).setText("anna@example.com");
		((EditText) contact.findViewById(R.id.phone)).setText("555 0101");
		((EditText) contact.findViewById(R.id.etxt_cmnt)).setText("Is the hall free on Sunday?");
		// The send is asynchronous, so success is known only once txt_msg shows MSZ60; after that
		// the comment box must be disabled.
		contact.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(() -> contact.getString(R.string.MSZ60).equals(text(contact, R.id.txt_msg))));
		assertFalse(contact.findViewById(R.id.etxt_cmnt).isEnabled());

		// The first inbox record must carry all four values exactly as they were on the form, the
		// name being the prefilled one.
		JSONObject sent = standIns.backend.records("inbox").getJSONObject(0);
		assertEquals("Anna Berg", sent.getString("name"));
		assertEquals("anna@example.com", sent.getString("email"));
		assertEquals("555 0101", sent.getString("phone"));
		assertEquals("Is the hall free on Sunday?", sent.getString("comment"));
		// A successful send also stores the phone in the first user-detail row; the failing-send
		// test checks that no such row appears.
		User_Detail_Table kept = tables().getUserDetailDao().loadAll().get(0);
		assertEquals("555 0101", kept.getUserPhone());
	}

	@Test
	public void helpOnTheLoginScreenOpensItAndEmptyOrBadFieldsAreRefused() throws Exception {
		startStandIns();
		SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_help).performClick();
		// The negative button of the help dialog is the contact route; its positive button leads
		// to the forgot-password form instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted, so the started intent exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(login).getNextStartedActivity();
		// The boolean extra "from" marks the login-screen route, and on that route menuButton11
		// must be hidden.
		assertTrue(started.getBooleanExtra("from", false));
		ContactUsActivity contact = open(started);
		assertEquals(View.GONE, contact.findViewById(R.id.menuButton11).getVisibility());
		assertCompanyDetailsShown(contact);

		// Fields are checked in form order. With all four empty, only the name error shows, and
		// each later fill exposes the next error: an address ending in "@" fails email while name
		// passes, and "call me" fails phone.
		refused(contact, R.id.name, R.string.username_required);
		fill(contact, "Carl", "carl@", "call me", "Hello");
		refused(contact, R.id.email, R.string.enter_valid_email);
		fill(contact, "Carl", "carl@example.com", "call me", "Hello");
		refused(contact, R.id.phone, R.string.enter_valid_ph_no);
		fill(contact, "Carl", "carl@example.com", "555 0199", "");
		refused(contact, R.id.etxt_cmnt, R.string.comment_required);
		// None of the refused submits may reach the backend's inbox.
		assertEquals(0, standIns.backend.records("inbox").length());

		// Valid, but the server cannot be reached: the form stays to be sent again.
		fill(contact, "Carl", "carl@example.com", "555 0199", "Hello");
		// With the backend stopped the send fails: the err_post_cmt alert shows, submit stays
		// visible for another try, and no user-detail row is stored.
		standIns.backend.stop();
		contact.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(() -> contact.getString(R.string.err_post_cmt).equals(alertMessage())));
		assertEquals(View.VISIBLE, contact.findViewById(R.id.btn_submit).getVisibility());
		assertEquals(0, tables().getUserDetailDao().count());
	}

	/**
	 * Waits until btn_viewAdress is visible before clicking it, checks that the dialog it opens
	 * holds HTML with the company's street line, then dismisses the dialog so that later
	 * getLatestDialog calls see a newer one.
	 */
	private static void assertCompanyDetailsShown(ContactUsActivity contact) {
		View details = contact.findViewById(R.id.btn_viewAdress);
		assertTrue(waitFor(() -> details.getVisibility() == View.VISIBLE));
		details.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is taken as the first child of the dialog's content view, so the dialog must
		// set the WebView as its content.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("12 Garden Row"));
		dialog.dismiss();
	}

	/** Submits and checks the field shows the error and nothing is sent. */
	private static void refused(ContactUsActivity contact, int field, int error) {
		contact.findViewById(R.id.btn_submit).performClick();
		// getError gives a CharSequence; String.valueOf turns a missing error into "null", so a
		// mismatch fails the assertion instead of throwing.
		assertEquals(contact.getString(error), String.valueOf(((TextView) contact.findViewById(field)).getError()));
		// Every other field must have no error, so each submit flags only the first invalid field
		// in form order.
		for (int other : new int[] { R.id.name, R.id.email, R.id.phone, R.id.etxt_cmnt }) {
			if (other != field) {
				assertNull(((TextView) contact.findViewById(other)).getError());
			}
		}
	}

	/**
	 * Overwrites all four fields so each refusal starts from a known form; an empty comment is
	 * passed to reach the comment check.
	 */
	private static void fill(ContactUsActivity contact, String name, String email, String phone, String comment) {
		((EditText) contact.findViewById(R.id.name)).setText(name);
		((EditText) contact.findViewById(R.id.email)).setText(email);
		((EditText) contact.findViewById(R.id.phone)).setText(phone);
		((EditText) contact.findViewById(R.id.etxt_cmnt)).setText(comment);
	}
}
