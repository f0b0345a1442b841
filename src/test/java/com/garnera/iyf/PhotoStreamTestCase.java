package com.garnera.iyf;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.garnera.AppTestCase;
import com.garnera.adapter.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.robolectric.shadows.ShadowDialog;

/** Reaching the photo stream from the app's start. */
public abstract class PhotoStreamTestCase extends AppTestCase {

	/** Signs in as Anna, opens the side menu of the start page and picks the photo stream, once it shows both photos. */
	protected PhotoStreamActivity openStreamFromStart() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		PhotoStreamActivity stream = open(fromMenu(home, R.id.txtButton, R.string.phstrm));
		assertTrue("photos shown", waitFor(() -> grid(stream).getChildCount() == 2));
		return stream;
	}

	/** Waits until a loading dialog newer than the given one came and went, as a screen's request ends. */
	protected static boolean loadedAfter(Dialog before) {
		return waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LoadingDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static GridView grid(PhotoStreamActivity stream) {
		return ((PullToRefreshGridView) stream.findViewById(R.id.pull_refresh_list_photo)).getRefreshableView();
	}
}
