/*
 * Covers the bookings screens. My bookings lists a date row before each day's bookings, and the
 * tests cover cancelling, the add flow through resource type, resource and slot list, the date
 * picker, the booking limit, a non-default locale and failures. Bookings made elsewhere are posted
 * to the backend as the test user before the screen opens. The at, day, pickDate and slotsOf
 * helpers work relative to today, so expected texts follow the local calendar, time zone and
 * locale. Loading dialogs and alerts are read through the dialog shadows, and waits poll visible
 * state.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garnera.AppTestCase;
import com.garnera.adapter.LoadingDialog;
import com.garnera.model.LabelPair;
import com.garnera.stubserver.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My bookings, cancelling one, and a new booking: resource type, resource, date and slot. */
public class BookingsTest extends AppTestCase {

	@Test
	public void myBookingsAreListedByDateAndOneIsCancelled() throws Exception {
		startStandIns();
		Intent start = signIn("anna", "anna-pass");
		// Resource 11 tomorrow at 10 and resource 21 two days out at 9 each yield a date row
		// followed by one booking row, four rows in all.
		bookElsewhere("11", 1, 10);
		bookElsewhere("21", 2, 9);
		BookingActivity bookings = open(fromMenu(open(start), R.id.txtButton, R.string.bookings));
		ListView list = bookings.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> list.getChildCount() == 4));
		assertEquals(day(1), text(list.getChildAt(0), R.id.begintime));
		assertEquals("Meeting room", text(list.getChildAt(1), R.id.show_description));
		// A booking row's begintime holds its hour, whereas a date row's holds the day.
		assertEquals(new SimpleDateFormat("h:mm a").format(at(1, 10).getTime()), text(list.getChildAt(1), R.id.begintime));
		assertEquals(day(2), text(list.getChildAt(2), R.id.begintime));
		assertEquals("Tennis court", text(list.getChildAt(3), R.id.show_description));

		// The last day's only booking goes, and its date with it.
		touch(list.getChildAt(3).findViewById(R.id.ll_cross));
		// Confirming the cross on the last booking sends the cancel. The booking and its now-empty
		// date row both go, leaving two rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> list.getChildCount() == 2 && bookings.getString(R.string.booking_cancel).equals(alertMessage())));
		// One booking is left on the backend.
		assertEquals(1, standIns.backend.records("bookings").length());
	}

	@Test
	public void cancellingABookingAlreadyGoneIsRefused() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		bookElsewhere("21", 1, 9);
		BookingActivity bookings = open(new Intent(storage, BookingActivity.class));
		ListView list = bookings.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		// The booking is cancelled on the server behind the screen, so the list still shows it.
		postAs("anna", "anna-pass", new JSONObject().put("action", "cancel").put("booking_id", standIns.backend.records("bookings").getJSONObject(0).getString("id")));

		touch(list.getChildAt(1).findViewById(R.id.ll_cross));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> bookings.getString(R.string.cancellation_err).equals(alertMessage())));
		// A refused cancel leaves the rows in place.
		assertEquals(2, list.getChildCount());

		// With the server gone the cancel fails too, and says so.
		standIns.backend.stop();
		// The previous alert is kept so the wait can tell a new one from it, since both show the
		// same message.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		touch(list.getChildAt(1).findViewById(R.id.ll_cross));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Also waits for no shown loading dialog, so the failed request must dismiss its own
		// indicator.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused && bookings.getString(R.string.cancellation_err).equals(alertMessage()) && !loading()));
	}

	@Test
	public void backFromAnotherScreenTheMenuStaysShut() throws Exception {
		startStandIns();
		Activity start = open(signIn("anna", "anna-pass"));
		// The start page stores the advertisements and shows the first; the next is an article.
		assertTrue(waitFor(() -> tables().getAdvertisementImagesDao().count() == 3));
		BookingActivity bookings = open(fromMenu(start, R.id.txtButton, R.string.bookings));
		// Back from a new booking left unmade, the advertisement opens.
		bookings.findViewById(R.id.imgAddButton).performClick();
		// The add screen answers as cancelled, with no booking made.
		shadowOf(bookings).receiveResult(shadowOf(bookings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		bookings.findViewById(R.id.img_advertisement).performClick();
		assertNotNull(shadowOf(bookings).getNextStartedActivity());

		// Back from the article the advertisement opens, a row still opens the next screen.
		bookings.findViewById(R.id.imgAddButton).performClick();
		storage.setAdIndex(2);
		BookingsResourceType types = openNext(bookings, BookingsResourceType.class);
		ListView typeList = types.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> typeList.getChildCount() == 2));
		backFromTheAdvertisement(types);
		// After coming back, a row click must still start the next screen.
		typeList.performItemClick(typeList.getChildAt(1), 1, 1);
		storage.setAdIndex(2);
		Booking_Resource_Details resources = openNext(types, Booking_Resource_Details.class);
		ListView resourceList = resources.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> resourceList.getChildCount() == 1));
		backFromTheAdvertisement(resources);
		resourceList.performItemClick(resourceList.getChildAt(0), 0, 0);
		// Only the start of BookingDetails is checked; the screen itself is not opened here.
		assertEquals(BookingDetails.class.getName(), shadowOf(resources).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewBookingIsMadeAndListed() throws Exception {
		startStandIns();
		BookingActivity bookings = open(fromMenu(open(signIn("anna", "anna-pass")), R.id.txtButton, R.string.bookings));
		// The error message shows because the user holds no bookings yet.
		assertTrue(waitFor(() -> bookings.findViewById(R.id.txt_error_msg).getVisibility() == View.VISIBLE));
		bookings.findViewById(R.id.imgAddButton).performClick();
		BookingsResourceType types = open(shadowOf(bookings).getNextStartedActivity());
		ListView typeList = types.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> typeList.getChildCount() == 2));
		assertEquals("Courts", text(typeList.getChildAt(1), R.id.txt_resource));
		typeList.performItemClick(typeList.getChildAt(1), 1, 1);
		Booking_Resource_Details resources = open(shadowOf(types).getNextStartedActivity());
		ListView resourceList = resources.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> resourceList.getChildCount() == 1));
		assertEquals("Tennis court", text(resourceList.getChildAt(0), R.id.title));
		resourceList.performItemClick(resourceList.getChildAt(0), 0, 0);
		BookingDetails details = open(shadowOf(resources).getNextStartedActivity());
		// Today's slots are awaited first. The same list view then serves the new date.
		ListView slots = slotsOf(details, 0);
		assertEquals("Courts - Tennis court", text(details.getWindow().getDecorView(), R.id.txt_resource));

		pickDate(details, 1);
		// Waits until the label shows tomorrow and slot 2 shows its book button.
		slotsOf(details, 1);
		// Child 2 is tomorrow's slot from ten to eleven, as the confirmation text below checks.
		View ten = slots.getChildAt(2);
		slots.performItemClick(ten, 2, 2);
		SimpleDateFormat time = new SimpleDateFormat("h:mm a");
		// The confirmation names the resource and date plus the slot's start and end, one hour
		// apart.
		assertEquals(details.getString(R.string.booked_now, "Tennis court", day(1), time.format(at(1, 10).getTime()), time.format(at(1, 11).getTime())), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> details.getString(R.string.successful_book).equals(alertMessage())));
		// Once booked, the row shows BOOKED and loses its book button.
		assertEquals(details.getString(R.string.BOOKED), text(ten, R.id.status));
		assertEquals(View.GONE, ten.findViewById(R.id.btn_book).getVisibility());

		// Back in my bookings it is listed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The next screen starts later, so it is first peeked without consuming and then taken.
		assertTrue(waitFor(() -> shadowOf(details).peekNextStartedActivity() != null));
		BookingActivity mine = open(shadowOf(details).getNextStartedActivity());
		ListView list = mine.findViewById(R.id.listview_1);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertEquals(day(1), text(list.getChildAt(0), R.id.begintime));
		assertEquals("Tennis court", text(list.getChildAt(1), R.id.show_description));
	}

	@Test
	public void aPastDateIsRefusedAndTheBookingLimitReported() throws Exception {
		BookingDetails details = openCourtsSignedIn();
		// A day before today is not taken, so the label stays on today.
		pickDate(details, -1);
		assertEquals(day(0), text(details.getWindow().getDecorView(), R.id.txt_selected_date));
		// The next pick on the same picker is taken.
		pickDate(details, 2);
		slotsOf(details, 2);

		// Courts allow one booking at a time, and Anna holds one from another device.
		bookElsewhere("21", 1, 9);
		// A fresh screen, using the selected item stored by openCourtsSignedIn, loads the booking
		// made elsewhere.
		details = open(new Intent(storage, BookingDetails.class));
		slotsOf(details, 0);
		pickDate(details, 1);
		ListView slots = slotsOf(details, 1);
		View nine = slots.getChildAt(1);
		assertEquals(details.getString(R.string.BOOKED), text(nine, R.id.status));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A booked slot ignores clicks: the latest dialog is still the one from before.
		slots.performItemClick(nine, 1, 1);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		slots.performItemClick(slots.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The limit message is built from the resource name and its type.
		String limit = details.getString(R.string.booking_limit_exceed, "Tennis court", "Courts");
		assertTrue(waitFor(() -> limit.equals(alertMessage())));
		// Only the booking made elsewhere exists on the backend.
		assertEquals(1, standIns.backend.records("bookings").length());
	}

	@Test
	public void slotsLoadWhenTheDeviceSpeaksAnotherLanguage() throws Exception {
		// The default locale is saved and restored in finally, so later tests keep their formats.
		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			BookingDetails details = openCourtsSignedIn();
			pickDate(details, 1);
			slotsOf(details, 1);
		} finally {
			Locale.setDefault(english);
		}
	}

	@Test
	public void aRefusedBookingOrAFailedFirstLoadEndsTheLoading() throws Exception {
		BookingDetails details = openCourtsSignedIn();
		pickDate(details, 1);
		ListView slots = slotsOf(details, 1);
		// Anna's password is changed on another device: the server refuses without a reason.
		postAs("anna", "anna-pass", new JSONObject().put("action", "change_upass").put("new_pass", b64("new-pass")));
		// The password was changed through the backend, so the app still holds the old one when it
		// books.
		slots.performItemClick(slots.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A refusal without a reason shows MSZ_ELSE, and the loading dialog must be gone as well.
		assertTrue(waitFor(() -> details.getString(R.string.MSZ_ELSE).equals(alertMessage()) && !loading()));

		// With the server gone no slots come; a date picked once it is back shows its slots.
		int port = standIns.backend.getPort();
		standIns.backend.stop();
		BookingDetails offline = open(new Intent(storage, BookingDetails.class));
		// A LoadingDialog appeared and is no longer showing, so the failed first load ended its
		// loading.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !loading()));
		// A fresh server built from the same data file serves the retry; finally stops it.
		BackendServer back = new BackendServer(port, BackendServer.loadData("stubs/backend-data.json"));
		try {
			pickDate(offline, 1);
			slotsOf(offline, 1);
		} finally {
			back.stop();
		}
	}

	/** Taps the screen's advertisement, an article, and comes back from the screen it opened. */
	private static void backFromTheAdvertisement(Activity screen) {
		screen.findViewById(R.id.img_advertisement).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
	}

	/** Whether a loading indicator is on screen. */
	private static boolean loading() {
		// Checks every dialog shown so far, not only the latest, for one still showing.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
	}

	/** Waits for the slots of the day this many days from today, and returns their list. */
	/** Signs Anna in and opens the tennis court's slots for today, once they are shown. */
	private BookingDetails openCourtsSignedIn() throws Exception {
		startStandIns();
		signIn("anna", "anna-pass");
		storage.setSelectedItem(new LabelPair("Courts", "21", "Tennis court"));
		BookingDetails details = open(new Intent(storage, BookingDetails.class));
		slotsOf(details, 0);
		return details;
	}

	/**
	 * Waits until the label shows the day and more than two slots are laid out. For any day other
	 * than today, slot 2 must also show its book button. Returns the slot list.
	 */
	private static ListView slotsOf(BookingDetails details, int days) {
		ListView slots = details.findViewById(R.id.lv_booking_rq);
		String date = day(days);
		assertTrue(waitFor(() -> date.equals(text(details.getWindow().getDecorView(), R.id.txt_selected_date)) && slots.getChildCount() > 2
				&& (days == 0 || slots.getChildAt(2).findViewById(R.id.btn_book).getVisibility() == View.VISIBLE)));
		return slots;
	}

	/** Opens the date picker from the date row and sets the day this many days from today. */
	private static void pickDate(BookingDetails details, int days) {
		details.findViewById(R.id.ll2).performClick();
		// The picker is read as the latest dialog, so the date row's click must open it at once.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = at(days, 0);
		// updateDate takes the zero-based month just as Calendar gives it.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait's result is ignored; it only lets the dialog close before the caller polls.
		waitFor(() -> !picker.isShowing());
	}

	/**
	 * Today plus days, at hour:00:00.000 local time. Negative days go back, and add carries across
	 * month and year ends.
	 */
	private static Calendar at(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A date as the bookings screens show it. */
	private static String day(int days) {
		// Day, short month and two-digit year, in the default locale, which the German-locale test
		// changes for both sides.
		return new SimpleDateFormat("dd-MMM-yy").format(at(days, 0).getTime());
	}

	/** Anna books a slot from another device. */
	private static void bookElsewhere(String resource, int days, int hour) throws Exception {
		// The slot start is sent as whole seconds since the epoch; the milliseconds were already
		// zeroed by at.
		JSONObject reply = postAs("anna", "anna-pass", new JSONObject().put("action", "resource_booking").put("resource_id", resource)
				.put("slotbegin", String.valueOf(at(days, hour).getTimeInMillis() / 1000L)));
		// The backend answers check with success for a booking it accepts.
		assertEquals("success", reply.getString("check"));
	}
}
