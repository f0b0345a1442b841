/*
 * Exercises ArticleDetailsActivity and ZoomImageActivity through the ArticlesTestCase helpers. In
 * the first category, row 0 has two gallery images and comments, and row 1 has neither. The tests
 * check the heading, date and HTML body, sharing through the media store, and the viewer's swipe,
 * double tap and share. They also cover rotating both screens and how the page's web client routes
 * links. Image and screen loads finish asynchronously, so visible results are polled with waitFor.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.garnera.tables.Article_Images_Table;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An article shows its HTML, date and image gallery; a thumbnail opens the image viewer, which
 * swipes to the next image, zooms and shares the image.
 */
public class ArticleDetailsTest extends ArticlesTestCase {

	@Test
	public void articleShowsTextDateAndGalleryAndTheViewerSwipesZoomsAndShares() throws Exception {
		// The device's media store takes the shared images.
		ByteArrayOutputStream media = new ByteArrayOutputStream();
		// Both possible media rows write into one buffer, so the test checks only that something
		// was written, not to which row.
		for (int row = 1; row <= 2; row++) {
			shadowOf(storage.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + row), media);
		}
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		assertEquals("Summer fair", text(details, R.id.txt_article_heading));
		// The article's time is in milliseconds: 1 January 2025, 00:00 UTC.
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(1735689600000L)), text(details, R.id.txt_date));
		// The article body is a WebView added as the first child of ll2. Its loaded data is read
		// from the shadow rather than rendered.
		WebView page = (WebView) ((ViewGroup) details.findViewById(R.id.ll2)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>Summer fair</h2>"));
		LinearLayout gallery = (LinearLayout) details.findViewById(R.id.mygallery);
		assertEquals(2, gallery.getChildCount());
		// Thumbnails are filled asynchronously; a BitmapDrawable shows the image was decoded and
		// set.
		assertTrue(waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable));

		details.findViewById(R.id.txtShareButton).performClick();
		// The started intent wraps the real ACTION_SEND under EXTRA_INTENT, and the heading is the
		// shared text.
		Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Summer fair", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(media.size() > 0);
		// Cleared so that the viewer's share further down must write again for the final size
		// check to pass.
		media.reset();

		gallery.getChildAt(0).performClick();
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), viewer.getComponent().getClassName());
		// pos carries the tapped thumbnail's index; -1 would mean the extra is missing.
		assertEquals(0, viewer.getIntExtra("pos", -1));
		ZoomImageActivity zoom = open(viewer);
		assertEquals("The square", text(zoom, R.id.caption));

		// A swipe to the left pages to the next image.
		ImageView image = (ImageView) ((ViewGroup) zoom.findViewById(R.id.image)).getChildAt(0);
		// Down at x 600, a move to 400, then up at 100 on the same row: a 500-pixel leftward drag
		// within 40 ms.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600f, 300f, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400f, 300f, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100f, 300f, 0));
		assertTrue(waitFor(() -> zoom.getPosition() == 1));
		assertEquals("Stalls", text(zoom, R.id.caption));
		// The double tap below needs the new image set and the page change finished before the
		// scale is measured.
		assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable && !storage.getPhotoPresenter().isAnimating()));

		// A double tap zooms in.
		float before = scale(image);
		t = SystemClock.uptimeMillis();
		// Two taps at the same point, 100 ms apart, each a down followed 10 ms later by an up,
		// form a double tap.
		for (long at : new long[] { t, t + 100 }) {
			image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 300f, 300f, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 300f, 300f, 0));
		}
		assertTrue(scale(image) > before);

		zoom.findViewById(R.id.txtShareButton).performClick();
		Intent chooser = shadowOf(zoom).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Stalls", shared.getStringExtra(Intent.EXTRA_TEXT));
		// The image goes out as a stream URI, and its bytes land in the media buffer that was
		// reset earlier.
		assertNotNull(shared.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(media.size() > 0);
	}

	@Test
	public void turningTheImageViewerKeepsTheImageAndRescalesTheCaption() throws Exception {
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		((LinearLayout) details.findViewById(R.id.mygallery)).getChildAt(0).performClick();
		// Built through an ActivityController rather than open, so the screen can be turned. The
		// intent is the one the thumbnail click started.
		ActivityController<ZoomImageActivity> screen = Robolectric.buildActivity(ZoomImageActivity.class, shadowOf(details).getNextStartedActivity()).setup();
		turnToLandscape(screen);
		ZoomImageActivity zoom = screen.get();
		// After the configuration change, the image container must hold exactly one view.
		assertEquals(1, ((ViewGroup) zoom.findViewById(R.id.image)).getChildCount());
		// The caption size must equal the activity's own toScaledWidthFloat of 15 for the new
		// width, within 0.01.
		assertEquals(zoom.toScaledWidthFloat(15), ((TextView) zoom.findViewById(R.id.caption)).getTextSize(), 0.01f);
	}

	@Test
	public void anArticleWithoutImagesOrCommentsHasNothingToShare() throws Exception {
		startAtHome();
		// Row 1 has no images and no comments, so the gallery stays empty and the chat button is
		// hidden.
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 1);
		assertEquals(0, ((LinearLayout) details.findViewById(R.id.mygallery)).getChildCount());
		assertEquals(View.GONE, details.findViewById(R.id.txtChatButton).getVisibility());
		details.findViewById(R.id.txtShareButton).performClick();
		// The refusal arrives as a dialog, shown later, so it is awaited before its message is
		// read.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(details.getString(R.string.No_Image_To_Share), alertMessage());
	}

	@Test
	public void anImageLinkWithASpaceAndARotationLeaveTheArticleShownOnce() throws Exception {
		startAtHome();
		String server = standIns.backend.getAddress();
		// Gives article 102 an extra image with a null id and a link that contains a space. It is
		// inserted before the category opens, so the list and details screens read it.
		tables().getArticleImagesDao().insert(new Article_Images_Table(null, 10L, 102L, server + "/doc/opening hours.pdf", "Hours", server + "/img/art-102.png"));
		CatregoryArticlesActivty list = openCategory(0, 2);
		tapRow((ListView) list.findViewById(R.id.lv_article), 1);
		// Built through a controller rather than openArticle, so the same screen can be rotated
		// later.
		ActivityController<ArticleDetailsActivity> screen = Robolectric.buildActivity(ArticleDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		ArticleDetailsActivity details = screen.get();
		assertTrue(waitFor(() -> "New opening hours".equals(text(details, R.id.txt_article_heading))));
		assertEquals(1, ((LinearLayout) details.findViewById(R.id.mygallery)).getChildCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.enquire_send_rlayout).getVisibility());

		turnToLandscape(screen);
		ViewGroup body = (ViewGroup) details.findViewById(R.id.ll2);
		// After rotation ll2 must hold a single WebView that still carries the article's text, not
		// a second body.
		assertEquals(1, body.getChildCount());
		assertTrue(shadowOf((WebView) body.getChildAt(0)).getLastLoadData().data.contains("opens at nine"));
	}

	@Test
	public void aLinkInTheArticleGoesToTheBrowserAndTheBackLinkCloses() throws Exception {
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		WebView page = (WebView) ((ViewGroup) details.findViewById(R.id.ll2)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The client is called directly. An http link returns true, meaning the page does not load
		// it, and a browser view intent is started instead.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/doc/fair-map"));
		Intent browser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/doc/fair-map", browser.getDataString());
		assertFalse(details.isFinishing());
		client.shouldOverrideUrlLoading(page, "banyan://evt.back");
		assertTrue(details.isFinishing());
	}
}
