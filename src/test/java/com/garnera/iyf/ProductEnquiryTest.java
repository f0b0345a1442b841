/*
 * Tests the enquiry form reached from the favourites list. It covers field checks reported as
 * EditText errors, the backend's orders record, and the choice dialog shown after a send. A
 * refused send keeps the favourites and stores no user details. An accepted send stores the
 * details so the next form is prefilled. field and submit only look up views and click. filledIn
 * builds a fresh form with valid values for the tests that do not go through the catalog.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import com.garnera.support.AppPreferences;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.User_Detail_Table;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: send an enquiry for the favourites. */
public class ProductEnquiryTest extends CatalogTestCase {

	@Test
	public void anEnquiryForTheFavouritesIsSentAndClearEmptiesThem() throws Exception {
		CatalogDetailsActivity details = openProductFromStart("Community cookb");
		// Adds the open product to the favourites; tapping the count then opens the favourites
		// list.
		details.findViewById(R.id.txt_add_to_cart).performClick();
		details.findViewById(R.id.txtAddToCartCount).performClick();
		AddToFavListActivity favourites = openNext(details, AddToFavListActivity.class);
		assertTrue(waitFor(() -> ((GridView) favourites.findViewById(R.id.lv_products)).getChildCount() == 1));
		favourites.findViewById(R.id.txtSendEnqry).performClick();
		SendEnquiryActivity enquiry = openNext(favourites, SendEnquiryActivity.class);
		// Prefilled from the signed-in user.
		assertEquals("Anna Berg", field(enquiry, R.id.name).getText().toString());
		assertEquals("anna@example.com", field(enquiry, R.id.email).getText().toString());
		field(enquiry, R.id.etxt_cmnt).setText("Two copies, please");

		// The phone is empty, so the form stops with the phone error. "call me" then fails the
		// number check, and no order reaches the backend.
		submit(enquiry);
		assertEquals(enquiry.getString(R.string.ph_no_required), field(enquiry, R.id.phone).getError().toString());
		field(enquiry, R.id.phone).setText("call me");
		submit(enquiry);
		assertEquals(enquiry.getString(R.string.enter_valid_ph_no), field(enquiry, R.id.phone).getError().toString());
		assertEquals(0, standIns.backend.records("orders").length());

		field(enquiry, R.id.phone).setText("+47 555 1234");
		submit(enquiry);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		JSONObject order = standIns.backend.records("orders").getJSONObject(0);
		// The member comes from the signed-in user's id. products holds the favourite ids as
		// strings, here only 201.
		assertEquals(1, order.getInt("member"));
		assertEquals("[\"201\"]", order.getJSONArray("products").toString());
		assertEquals("+47 555 1234", order.getString("phone"));
		assertEquals("Two copies, please", order.getString("comment"));

		// "clear" empties the favourites and goes back to the catalog.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog clears; item 0, used in the last test, continues without
		// clearing.
		assertEquals(enquiry.getString(R.string.clear), shadowOf(choice).getItems()[1].toString());
		shadowOf(choice).clickOnItem(1);
		assertEquals(0, tables().getAddToFavDao().count());
		assertTrue(enquiry.isFinishing());
		// Clearing starts the catalog screen as the enquiry finishes.
		openNext(enquiry, CatalogActivity.class);

		// The details are kept for the next enquiry.
		SendEnquiryActivity next = Robolectric.buildActivity(SendEnquiryActivity.class).setup().get();
		assertEquals("+47 555 1234", field(next, R.id.phone).getText().toString());
		assertEquals("Anna Berg", field(next, R.id.name).getText().toString());
	}

	@Test
	public void anEmptyNameOrABadEmailIsRefused() {
		SendEnquiryActivity enquiry = Robolectric.buildActivity(SendEnquiryActivity.class).setup().get();
		field(enquiry, R.id.email).setText("ben@example.com");
		field(enquiry, R.id.phone).setText("5551234");
		field(enquiry, R.id.etxt_cmnt).setText("Hello");
		// With a blank name only the name error appears. Once a name is filled in, its error is
		// cleared and the malformed email is flagged instead.
		submit(enquiry);
		assertEquals(enquiry.getString(R.string.username_required), field(enquiry, R.id.name).getError().toString());

		field(enquiry, R.id.name).setText("Ben Ode");
		field(enquiry, R.id.email).setText("ben at example");
		submit(enquiry);
		assertNull(field(enquiry, R.id.name).getError());
		assertEquals(enquiry.getString(R.string.enter_valid_email), field(enquiry, R.id.email).getError().toString());
	}

	@Test
	public void aRefusedEnquiryIsReportedAndKeepsNothing() throws Exception {
		startStandIns();
		// The favourite is inserted directly so that the enquiry has a product to send.
		tables().getAddToFavDao().insert(new AddToFav_Table(201L, "prod-201", "Community cookbook"));
		// Not signed in: the backend refuses the enquiry.
		SendEnquiryActivity enquiry = filledIn();
		submit(enquiry);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(enquiry.getString(R.string.enqry_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a refusal no user row is stored and the one favourite is kept.
		assertEquals(0, tables().getUserDetailDao().count());
		assertEquals(1, tables().getAddToFavDao().count());
	}

	@Test
	public void continuingAfterAnEnquiryKeepsTheFavourites() throws Exception {
		startStandIns();
		// Saving a user in preferences is what lets the backend accept this enquiry.
		new AppPreferences(storage).saveUser("Ben Ode", "2", b64("ben"), b64("ben-pass"), "", "ben@example.com");
		tables().getAddToFavDao().insert(new AddToFav_Table(202L, "prod-202", "Street map"));
		SendEnquiryActivity enquiry = filledIn();
		submit(enquiry);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		User_Detail_Table kept = tables().getUserDetailDao().loadAll().get(0);
		assertEquals("Ben Ode", kept.getUserName());

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(enquiry.isFinishing());
		// Continuing only finishes the screen: no activity is started and the favourite stays.
		assertNull(shadowOf(enquiry).getNextStartedActivity());
		assertEquals(1, tables().getAddToFavDao().count());
	}

	private static SendEnquiryActivity filledIn() {
		SendEnquiryActivity enquiry = Robolectric.buildActivity(SendEnquiryActivity.class).setup().get();
		field(enquiry, R.id.name).setText("Ben Ode");
		field(enquiry, R.id.email).setText("ben@example.com");
		field(enquiry, R.id.phone).setText("5551234");
		field(enquiry, R.id.etxt_cmnt).setText("Is the map waterproof?");
		return enquiry;
	}

	private static EditText field(SendEnquiryActivity enquiry, int id) {
		return (EditText) enquiry.findViewById(id);
	}

	private static void submit(SendEnquiryActivity enquiry) {
		enquiry.findViewById(R.id.btn_submit).performClick();
	}
}
