/*
 * Gives the stream tests a shared start. openStreamFromStart starts the backend helpers, signs in
 * and opens the start page, then picks the stream entry from the side menu and waits until the
 * grid holds two tiles. grid unwraps the pull-to-refresh container so that callers can count and
 * read the tiles directly.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.garnera.AppTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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

	protected static GridView grid(PhotoStreamActivity stream) {
		return ((PullToRefreshGridView) stream.findViewById(R.id.pull_refresh_list_photo)).getRefreshableView();
	}
}
