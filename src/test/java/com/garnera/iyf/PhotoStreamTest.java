/*
 * Drives PhotoStreamActivity against backend data loaded from stubs/backend-data.json: grid rows,
 * like and share taps, pull to refresh, the advertisement, and a session refused after a password
 * change. postAs sends actions as a signed-in user to change backend data behind the open screen,
 * so a refresh has to pick up the change. One case writes a modified copy of the backend data
 * whose first photo points at a loopback socket that never writes a reply. It uses this to time
 * the share tap and to check what is shared once the download fails.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garnera.stubserver.BackendServer;
import com.garnera.stubserver.StandIns;
import com.garnera.support.AppPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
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
		// The row is fetched again with getChildAt on each check, rather than through the sunset
		// reference, so the check holds even if the row view is replaced.
		assertTrue(waitFor(() -> "2".equals(text(grid.getChildAt(1), R.id.txt_total_like))));

		touch(grid.getChildAt(1).findViewById(R.id.llShareContainer));
		assertTrue(waitFor(() -> shadowOf(stream).peekNextStartedActivity() != null));
		Intent send = shadowOf(stream).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sunset over the park", send.getStringExtra(Intent.EXTRA_TEXT));
		// This check only requires the stream extra to be set; the failing-download case checks
		// that it is null.
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Ben comments on Anna's photo meanwhile; pulling the stream down shows it.
		postAs("ben", "ben-pass", new JSONObject().put("action", "photocmnt").put("pid", "2").put("cmnt", b64("Nice!")));
		pullDown(stream.findViewById(R.id.pull_refresh_list_photo));
		assertTrue(waitFor(() -> "1".equals(text(grid.getChildAt(0), R.id.txt_total_comment))));
	}

	/**
	 * Sharing a photo whose image server does not answer leaves the screen free meanwhile; once the
	 * download fails, the caption is shared alone.
	 */
	@Test
	public void shareWaitsOffTheScreenAndSharesTheCaptionWhenTheImageFails() throws Exception {
		// Port 0 takes a free port on loopback, and try-with-resources closes the socket even if
		// an assertion fails.
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			JSONObject data = BackendServer.loadData("stubs/backend-data.json");
			// Only the first photo's image URL is replaced; that photo is the sunset shown on row
			// 1.
			data.getJSONArray("photos").getJSONObject(0).put("image", "http://127.0.0.1:" + silent.getLocalPort() + "/sunset.png");
			File file = File.createTempFile("backend-data", ".json");
			Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
			// standIns is replaced by one that reads the temp file, and applySettings runs before
			// sign-in so the app talks to it.
			standIns = new StandIns(0, 0, file.getPath());
			standIns.applySettings();
			PhotoStreamActivity stream = open(fromMenu(open(signIn("anna", "anna-pass")), R.id.txtButton, R.string.phstrm));
			assertTrue(waitFor(() -> grid(stream).getChildCount() == 2));

			long start = System.nanoTime();
			touch(grid(stream).getChildAt(1).findViewById(R.id.llShareContainer));
			// The tap must return within five seconds, so a download that blocked the tap would
			// fail here.
			assertTrue("the tap returns at once", System.nanoTime() - start < 5_000_000_000L);
			// Closing the socket makes the pending download fail, after which the caption is
			// shared without a stream extra.
			silent.close();
			assertTrue(waitFor(() -> shadowOf(stream).peekNextStartedActivity() != null));
			Intent send = shadowOf(stream).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("Sunset over the park", send.getStringExtra(Intent.EXTRA_TEXT));
			assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void backFromTheAdvertisedArticleTheStreamStillRefreshesAndTheAdOpensAgain() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		assertTrue(waitFor(() -> tables().getArticleDetailsDao().count() == 3 && tables().getAdvertisementImagesDao().count() == 3));
		// The stream shows the second advertisement, which opens the article "Summer fair".
		storage.setAdIndex(2);
		PhotoStreamActivity stream = open(fromMenu(home, R.id.txtButton, R.string.phstrm));
		ImageView ad = stream.findViewById(R.id.img_advertisement);
		assertTrue(waitFor(() -> ad.getDrawable() instanceof BitmapDrawable));
		ad.performClick();
		ShadowActivity.IntentForResult article = shadowOf(stream).getNextStartedActivityForResult();
		assertEquals(ArticleDetailsActivity.class.getName(), article.intent.getComponent().getClassName());
		assertEquals("Summer fair", storage.getArticleLink().getArticleTitle());

		// Delivering RESULT_CANCELED as the article's result takes the place of coming back from
		// it. After that, pull to refresh must still be enabled and the ad must open the article
		// again.
		shadowOf(stream).receiveResult(article.intent, Activity.RESULT_CANCELED, null);
		assertTrue(((PullToRefreshGridView) stream.findViewById(R.id.pull_refresh_list_photo)).isPullToRefreshEnabled());
		ad.performClick();
		assertEquals(ArticleDetailsActivity.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());
	}

	/** Once the password was changed on another device, the full-screen like is refused and the stream's next load signs out. */
	@Test
	public void staleSessionLikeIsRefusedAndReloadSignsOut() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		// Changing the password through the backend as the same user leaves the app holding a
		// stale session.
		postAs("anna", "anna-pass", new JSONObject().put("action", "change_upass").put("new_pass", b64("new-pass")));

		touch(grid(stream).getChildAt(1).findViewById(R.id.photo));
		PhotoActivity photo = open(shadowOf(stream).getNextStartedActivity());
		// The latest dialog before the like tap is kept so that loadedAfter can compare against
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		photo.findViewById(R.id.llLikeContainer).performClick();
		assertTrue(loadedAfter(before));
		// The like count stays at 1 because the server refused the like.
		assertEquals("1", text(photo.getWindow().getDecorView(), R.id.txt_total_like));

		pullDown(stream.findViewById(R.id.pull_refresh_list_photo));
		// The pull-down reload finishes the stream and opens SplashWithLoginActivity, with the
		// stored login cleared.
		assertTrue(waitFor(() -> stream.isFinishing()));
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new AppPreferences(storage).isLoggedIn());
	}
}
