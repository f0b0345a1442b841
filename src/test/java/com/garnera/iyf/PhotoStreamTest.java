package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.garnera.support.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The photo stream: photos with caption, uploader, likes and comment count; like, share, pull to refresh. */
public class PhotoStreamTest extends PhotoStreamTestCase {

	@Test
	public void streamShowsPhotosAndLikesSharesAndRefreshes() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		GridView grid = grid(stream);
		// Newest first: Anna's "Fair preparations", then Ben's sunset with his like and comment.
		View sunset = grid.getChildAt(1);
		assertEquals("Sunset over the park", text(sunset, R.id.tvCaption));
		assertEquals("Ben Ode", text(sunset, R.id.txt_user_name));
		assertEquals("1", text(sunset, R.id.txt_total_like));
		assertEquals("1", text(sunset, R.id.txt_total_comment));

		touch(sunset.findViewById(R.id.llLikeContainer));
		assertTrue(waitFor(() -> "2".equals(text(grid.getChildAt(1), R.id.txt_total_like))));

		touch(grid.getChildAt(1).findViewById(R.id.llShareContainer));
		Intent send = shadowOf(stream).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sunset over the park", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Ben comments on Anna's photo meanwhile; pulling the stream down shows it.
		postAs("ben", "ben-pass", new JSONObject().put("action", "photocmnt").put("pid", "2").put("cmnt", b64("Nice!")));
		pullDown(stream.findViewById(R.id.pull_refresh_list_photo));
		assertTrue(waitFor(() -> "1".equals(text(grid.getChildAt(0), R.id.txt_total_comment))));
	}

	/** Once the password was changed on another device, the full-screen like is refused and the stream's next load signs out. */
	@Test
	public void staleSessionLikeIsRefusedAndReloadSignsOut() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		postAs("anna", "anna-pass", new JSONObject().put("action", "change_upass").put("new_pass", b64("new-pass")));

		touch(grid(stream).getChildAt(1).findViewById(R.id.photo));
		PhotoActivity photo = open(shadowOf(stream).getNextStartedActivity());
		Dialog before = ShadowDialog.getLatestDialog();
		photo.findViewById(R.id.llLikeContainer).performClick();
		assertTrue(loadedAfter(before));
		assertEquals("1", text(photo.getWindow().getDecorView(), R.id.txt_total_like));

		pullDown(stream.findViewById(R.id.pull_refresh_list_photo));
		assertTrue(waitFor(() -> stream.isFinishing()));
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new AppPreferences(storage).isLoggedIn());
	}
}
