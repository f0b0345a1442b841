/*
 * Fills an article's enquiry input, taps send, then waits for either the thanks text or an alert.
 * Row 0 offers phone and email choices, and row 1 offers email only. A value that is sent ends up
 * in the app preferences; a refused one does not. In one test the backend is stopped after a
 * choice is made, so only the send fails.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** An enquiry by phone or email about an article that takes them; bad input is refused. */
public class ArticleEnquiryTest extends ArticlesTestCase {

	/**
	 * Sets the text and clicks send. The outcome comes later and must be awaited by the caller.
	 */
	private static void send(ArticleDetailsActivity details, String input) {
		((EditText) details.findViewById(R.id.input_enquire)).setText(input);
		details.findViewById(R.id.send_enquire).performClick();
	}

	@Test
	public void aPhoneEnquiryIsSent() throws Exception {
		startAtHome();
		// "Summer fair" takes enquiries by phone and by email.
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		assertEquals(View.VISIBLE, details.findViewById(R.id.enquire_send_rlayout).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.enquire_rlayout).getVisibility());
		// Choosing phone reveals the send row that holds the input.
		details.findViewById(R.id.enquire_phone).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.send_rlayout).getVisibility());
		send(details, "0612345678");
		String thanks = details.getString(R.string.Send_msg_phone_after);
		assertTrue(waitFor(() -> thanks.equals(text(details, R.id.enquire_message))));
		// The number that was sent is kept in preferences.
		assertEquals("0612345678", storage.getPreferences().getPhone());
	}

	@Test
	public void aTooShortPhoneNumberIsRefused() throws Exception {
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		details.findViewById(R.id.enquire_phone).performClick();
		// Four digits are refused: the input is emptied and no phone number is saved.
		send(details, "1234");
		assertTrue(waitFor(() -> details.getString(R.string.phone_validation).equals(alertMessage())));
		assertEquals("", text(details, R.id.input_enquire));
		assertEquals("", storage.getPreferences().getPhone());
	}

	@Test
	public void aMailOnlyArticleRefusesABadAddressAndSendsAGoodOne() throws Exception {
		startAtHome();
		// "New opening hours" takes enquiries by email only.
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 1);
		assertEquals(View.GONE, details.findViewById(R.id.enquire_rlayout).getVisibility());
		assertEquals(details.getString(R.string.mail_of_friend), text(details, R.id.enquire_phone_mail));
		// With email as the only option, this single row opens the input.
		details.findViewById(R.id.enquire_phone_mail_rlayout).performClick();
		// Without an @ sign the address is refused. The next send on the same screen then goes
		// through.
		send(details, "anna.example.com");
		assertTrue(waitFor(() -> details.getString(R.string.mail_validation).equals(alertMessage())));
		send(details, "anna@example.com");
		String thanks = details.getString(R.string.Send_msg_email_after);
		assertTrue(waitFor(() -> thanks.equals(text(details, R.id.enquire_message))));
		assertEquals("anna@example.com", storage.getPreferences().getEmail());
	}

	@Test
	public void anEnquiryThatCannotBeSentShowsTheError() throws Exception {
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		details.findViewById(R.id.enquire_mail).performClick();
		// Stopped after choosing email, so only the send fails, and the send row stays open for
		// another try.
		standIns.backend.stop();
		send(details, "anna@example.com");
		assertTrue(waitFor(() -> details.getString(R.string.error_sending_phone_mail).equals(alertMessage())));
		assertEquals(View.VISIBLE, details.findViewById(R.id.send_rlayout).getVisibility());
	}
}
