/*
 * Opens billing from the home menu once the advertisements are stored. It checks the two listed
 * documents and the return from the advertisement. It checks that a pull refresh swaps in a new
 * adapter and that an offline pull ends with an alert. It also checks that tapping a document
 * loads it in a hosted document viewer. Row positions are offset by the list's header count.
 * setNetwork changes every network the connectivity service reports, so the test sets it off and
 * back on in pairs.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnera.AppTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Billing documents from the side menu: listed with title and month, refreshed, and opened. */
public class BillingTest extends AppTestCase {

	@Test
	public void billingDocumentsAreListedRefreshedAndOpened() throws Exception {
		startStandIns();
		Activity start = open(signIn("anna", "anna-pass"));
		// The start page stores the advertisements and shows the first; Billing shows the next, an article.
		assertTrue(waitFor(() -> tables().getAdvertisementImagesDao().count() == 3));
		BillingActivity billing = open(fromMenu(start, R.id.txtButton, R.string.billing));
		PullToRefreshListView pull = billing.findViewById(R.id.lv_booking_info);
		ListView list = pull.getRefreshableView();
		// The list's first row is the pull indicator.
		int top = list.getHeaderViewsCount();
		// Data rows are the count minus headers and footers; the child count makes sure both rows
		// are laid out.
		assertTrue(waitFor(() -> list.getCount() - top - list.getFooterViewsCount() == 2 && list.getChildCount() > top + 1));
		View fee = list.getChildAt(top);
		assertEquals("Membership fee 2025", text(fee, R.id.book_resource));
		// Only the month and year of the document's time are shown.
		assertEquals(new SimpleDateFormat("MMM-yyyy").format(new Date(1735689600000L)), text(fee, R.id.txt_resource));
		assertEquals("Pottery course", text(list.getChildAt(top + 1), R.id.book_resource));

		// Back from the article the advertisement opens, with the menu shut all along.
		billing.findViewById(R.id.img_advertisement).performClick();
		// Answered as cancelled, as if the user came back from the article.
		shadowOf(billing).receiveResult(shadowOf(billing).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		// The current adapter is kept so the test can see that the refresh replaced it.
		ListAdapter shown = list.getAdapter();
		pullDown(pull);
		assertTrue(waitFor(() -> list.getAdapter() != shown && !pull.isRefreshing() && list.getChildCount() > top + 1));
		assertNotSame(shown, list.getAdapter());

		// Offline, a pull ends at once and says why.
		setNetwork(billing, NetworkInfo.State.DISCONNECTED);
		pullDown(pull);
		assertTrue(waitFor(() -> billing.getString(R.string.no_internet).equals(alertMessage()) && !pull.isRefreshing()));
		// Reconnected so that the document tap below can load.
		setNetwork(billing, NetworkInfo.State.CONNECTED);

		// The document opens in the document viewer, shown in place of the list.
		list.performItemClick(list.getChildAt(top + 1), top + 1, 1);
		WebView viewer = (WebView) ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0);
		String link = standIns.backend.getAddress() + "/doc/bill-1";
		// The document link is URL-encoded into the viewer's address as its url parameter.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link), shadowOf(viewer).getLastLoadedUrl());
	}

	private static void setNetwork(Context context, NetworkInfo.State state) {
		// Sets the state on every network info, so the app sees all networks down or all up.
		for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(state);
		}
	}
}
