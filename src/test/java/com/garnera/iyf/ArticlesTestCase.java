/*
 * Shared steps for article tests. startAtHome signs in, waits for the sync and keeps the home
 * controller, activity and category grid in fields. tapCategory and openCategory use that grid,
 * and openArticle takes the list screen they return. The calls must therefore run in the order
 * startAtHome, openCategory, openArticle. Each step waits on visible state, because data arrives
 * asynchronously.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.garnera.AppTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Walks from sign-in through the start page to a category's articles and an article. */
abstract class ArticlesTestCase extends AppTestCase {

	protected ActivityController<HomeActivity> homeController;
	protected HomeActivity home;
	protected GridView grid;

	/** Signs in and waits until the start page has synced and shows its categories. */
	protected HomeActivity startAtHome() throws Exception {
		startStandIns();
		homeController = Robolectric.buildActivity(HomeActivity.class, signIn("anna", "anna-pass")).setup();
		home = homeController.get();
		grid = ((PullToRefreshGridView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Sync counts as done once there are two category tiles, three stored articles and three
		// stored advertisement images. These counts come from the backend's data.
		assertTrue(waitFor(() -> grid.getChildCount() == 2 && tables().getArticleDetailsDao().count() == 3 && tables().getAdvertisementImagesDao().count() == 3));
		return home;
	}

	/** Taps the category tile at the index on the start page and opens the screen it starts. */
	protected CatregoryArticlesActivty tapCategory(int index) {
		// Earlier started intents are dropped, so only the one from this tap is queued.
		shadowOf(home).clearNextStartedActivities();
		// The touch goes to the tile's icon, not to the grid item.
		touch(grid.getChildAt(index).findViewById(R.id.btn_productIcon));
		return openNext(home, CatregoryArticlesActivty.class);
	}

	/** Opens the category at the index and waits for its article list. */
	protected CatregoryArticlesActivty openCategory(int index, int articles) {
		CatregoryArticlesActivty list = tapCategory(index);
		ListView rows = (ListView) list.findViewById(R.id.lv_article);
		// articles is the exact row count expected; any other count makes the assert fail.
		assertTrue(waitFor(() -> rows.getChildCount() == articles));
		return list;
	}

	/** Taps an article row and returns the details screen it starts, once that has loaded. */
	protected ArticleDetailsActivity openArticle(CatregoryArticlesActivty list, int row) {
		tapRow((ListView) list.findViewById(R.id.lv_article), row);
		ArticleDetailsActivity details = openNext(list, ArticleDetailsActivity.class);
		// A non-empty heading marks the article as loaded.
		assertTrue(waitFor(() -> text(details, R.id.txt_article_heading).length() > 0));
		return details;
	}
}
