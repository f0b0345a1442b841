package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		BillingActivity billing = open(fromMenu(open(signIn("anna", "anna-pass")), R.id.txtButton, R.string.billing));
		PullToRefreshListView pull = billing.findViewById(R.id.lv_booking_info);
		ListView list = pull.getRefreshableView();
		// The list's first row is the pull indicator.
		int top = list.getHeaderViewsCount();
		assertTrue(waitFor(() -> list.getCount() - top - list.getFooterViewsCount() == 2 && list.getChildCount() > top + 1));
		View fee = list.getChildAt(top);
		assertEquals("Membership fee 2025", text(fee, R.id.book_resource));
		assertEquals(new SimpleDateFormat("MMM-yyyy").format(new Date(1735689600000L)), text(fee, R.id.txt_resource));
		assertEquals("Pottery course", text(list.getChildAt(top + 1), R.id.book_resource));

		ListAdapter shown = list.getAdapter();
		pullDown(pull);
		assertTrue(waitFor(() -> list.getAdapter() != shown && !pull.isRefreshing() && list.getChildCount() > top + 1));
		assertNotSame(shown, list.getAdapter());

		// The document opens in the document viewer, shown in place of the list.
		list.performItemClick(list.getChildAt(top + 1), top + 1, 1);
		WebView viewer = (WebView) ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0);
		String link = standIns.backend.getAddress() + "/doc/bill-1";
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link), shadowOf(viewer).getLastLoadedUrl());
	}
}
