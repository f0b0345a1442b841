/*
 * Drives the home screen through ArticlesTestCase, whose startAtHome leaves home, homeController
 * and grid set up with the synced categories. The tests cover the category grid and its pull
 * refresh, logout when the stored password is refused, mark-all-read, the pulse prompt that
 * resyncs every section and restarts home, and the ad strip. A pulse is sent only on a repeat
 * start, so tests that need it call incrementLaunchCount before startAtHome.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.garnera.support.AppPreferences;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.DaoSession;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start page: categories and articles come from the backend into the tables and the grid,
 * pull-to-refresh fetches them again, a refused sync logs the user out, all articles can be
 * marked read, the "new data" prompt resyncs every section, and the in-house ad strip rotates.
 */
public class HomeActivityTest extends ArticlesTestCase {

	@Test
	public void categoriesAndArticlesAreSyncedShownAndRefreshed() throws Exception {
		startAtHome();
		DaoSession tables = tables();
		// Categories appear in sync order, News then Courses, and the sync stores three articles
		// with one image each.
		assertEquals("News", text(grid.getChildAt(0), R.id.txt_product_name));
		assertEquals("Courses", text(grid.getChildAt(1), R.id.txt_product_name));
		assertEquals(3, tables.getArticlesDao().count());
		assertEquals(3, tables.getArticleImagesDao().count());

		// A category the server no longer has goes with the next pull-to-refresh.
		tables.getCategoriesDao().insert(new Categories_Table(3L, 99L, "Gone", ""));
		PullToRefreshGridView pull = (PullToRefreshGridView) home.findViewById(R.id.pull_refresh_list);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		assertTrue(waitFor(() -> !pull.isRefreshing()));
		assertEquals(2, tables().getCategoriesDao().count());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aRefusedCategorySyncLogsTheUserOut() throws Exception {
		startStandIns();
		Intent start = signIn("anna", "anna-pass");
		// The password was changed elsewhere: the stored one no longer works.
		AppPreferences prefs = storage.getPreferences();
		// Saves the same user with only the password changed, so the next category sync is
		// refused.
		prefs.saveUser(prefs.getFullName(), prefs.getMemberId(), prefs.getUsername(), "b2xk", prefs.getClientImageUrl(), prefs.getUserEmail());
		home = open(start);
		// A refused sync must finish home, clear the login and the category table, and start the
		// login screen.
		assertTrue(waitFor(() -> home.isFinishing()));
		assertFalse(storage.getPreferences().isLoggedIn());
		assertEquals(0, tables().getCategoriesDao().count());
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void markingAllReadDimsEveryCategory() throws Exception {
		startAtHome();
		View clearRead = home.findViewById(R.id.clearRead);
		assertEquals(View.VISIBLE, clearRead.getVisibility());
		// An unread category shows at full alpha. After marking all read, both cells drop to 0.5,
		// three read rows are stored and clearRead hides.
		assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);
		clearRead.performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(0).getAlpha() == 0.5f && grid.getChildAt(1).getAlpha() == 0.5f));
		assertEquals(3, tables().getArticleReadDao().count());
		assertEquals(View.GONE, clearRead.getVisibility());
	}

	@Test
	public void acceptingTheNewDataPromptResyncsEverySection() throws Exception {
		// A returning user: the app has been started before, so resuming sends the pulse.
		new AppPreferences(storage).incrementLaunchCount();
		startAtHome();
		String prompt = home.getString(R.string.pulse);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& prompt.equals(alertMessage())));
		// No catalog is stored before accepting. Accepting finishes home, resyncs the catalog and
		// its details, the categories, the articles and the groups, and then starts home again.
		assertEquals(0, tables().getCatalogDao().count());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> home.isFinishing()));
		assertTrue(waitFor(() -> tables().getCatalogDao().count() == 2 && tables().getCatalogDetailsDao().count() == 4));
		assertEquals(2, tables().getCategoriesDao().count());
		assertEquals(3, tables().getArticleDetailsDao().count());
		assertEquals(3, tables().getGroupDao().count());
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAdStripRotatesAndOpensALinkOrAnArticle() throws Exception {
		startAtHome();
		View ad = home.findViewById(R.id.img_advertisement);
		// The ad is tapped only after it has a click listener, since tapping earlier would start
		// nothing.
		assertTrue(waitFor(() -> ad.hasOnClickListeners()));
		ad.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The first ad opens a browser view whose URL is the backend's address followed by
		// /doc/ad-1.
		assertEquals(standIns.backend.getAddress() + "/doc/ad-1", link.getDataString());

		// Back from the browser, the next ad shows: it links to an article.
		homeController.pause().stop().restart().start().resume();
		ad.performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
		// Before the article opens, the ad stores article 101 and its category title as the
		// article link.
		assertEquals(Long.valueOf(101L), storage.getArticleLink().getArticleId());
		assertEquals("News", storage.getArticleLink().getCategoryTitle());

		// Back from the article, the same ad opens it again.
		comeBack(home, article);
		assertNotNull(tapAd(home));
	}

	@Test
	public void aPulseTheServerNeverAnswersLeavesNoLoadingShown() throws Exception {
		new AppPreferences(storage).incrementLaunchCount();
		startAtHome();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		Dialog before = ShadowDialog.getLatestDialog();
		standIns.backend.stop();
		// Pausing and resuming with the backend stopped sends a pulse that goes unanswered;
		// loadedAfter must then find that no loading dialog newer than the captured one is left
		// showing.
		homeController.pause().resume();
		assertTrue(loadedAfter(before));
	}
}
