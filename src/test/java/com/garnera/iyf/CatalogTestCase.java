package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.AppTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Reaching the catalog screens from the app's start, and tapping their tiles. */
public abstract class CatalogTestCase extends AppTestCase {

	/** Signs in, opens the side menu of the start page and picks the catalog entry. */
	protected CatalogActivity openCatalogFromStart() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		CatalogActivity catalog = open(fromMenu(home, R.id.txtButton, R.string.ctlg));
		GridView grid = ((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Five catalog image rows are the sign that the image sync has finished, not only the two
		// grid tiles.
		assertTrue("catalog synced", waitFor(() -> grid.getChildCount() == 2 && tables().getCatalogImagesDao().count() == 5));
		return catalog;
	}

	/**
	 * Signs in, waits until the start page has synced the articles and the ads, then opens the
	 * catalog once synced and sets the ad rotation so that the next ad shown opens an article.
	 */
	protected ActivityController<CatalogActivity> openCatalogWithArticleAdNext() throws Exception {
		startStandIns();
		open(signIn("anna", "anna-pass"));
		// Articles and ads are synced by the start page, and the ad check on later screens needs
		// both tables filled first.
		assertTrue(waitFor(() -> tables().getArticlesDao().count() == 3 && tables().getAdvertisementImagesDao().count() == 3));
		ActivityController<CatalogActivity> screen = Robolectric.buildActivity(CatalogActivity.class).setup();
		GridView grid = ((PullToRefreshGridView) screen.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertTrue("catalog synced", waitFor(() -> grid.getChildCount() == 2 && tables().getSubCatalogDao().count() == 2));
		// Chooses the ad rotation position for later screens; openTheArticleOfTheAdTwice depends
		// on the next ad shown opening an article.
		storage.setAdIndex(2);
		return screen;
	}

	/** From the start, opens the product screen of the Books catalog and the details of a product. */
	protected CatalogDetailsActivity openProductFromStart(String tile) throws Exception {
		CatalogActivity catalog = openCatalogFromStart();
		tapTile(((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView(), "Books");
		CatalogProductActivty books = openNext(catalog, CatalogProductActivty.class);
		GridView products = (GridView) books.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> products.getChildCount() == 2));
		tapTile(products, tile);
		CatalogDetailsActivity details = openNext(books, CatalogDetailsActivity.class);
		// One child in ll2 marks the details as shown; the image wait that follows comes after it.
		assertTrue("details shown", waitFor(() -> ((ViewGroup) details.findViewById(R.id.ll2)).getChildCount() == 1));
		// The screen ignores moving to another product while the gallery image is loading.
		assertTrue("image loaded", waitFor(() -> !storage.getPhotoPresenter().isAnimating()));
		return details;
	}

	/**
	 * Opens the screen the activity started last and turns the device while that screen is still
	 * loading in the background.
	 */
	protected static <T extends Activity> T openNextTurnedWhileLoading(Activity from, Class<T> type) {
		// AsyncTasks started from now on queue up on this executor instead of running, so the
		// screen is still loading when it is rotated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<T> screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
		turnToLandscape(screen);
		// Runs the queued work only after the rotation, so the results arrive at the rebuilt
		// screen.
		background.runAll();
		return screen.get();
	}

	/** Taps the screen's ad, which opens an article, comes back from it, and taps the ad again. */
	protected static void openTheArticleOfTheAdTwice(Activity screen) {
		// tapAd returns the intent the ad started, and its class shows that the ad opened an
		// article.
		Intent article = tapAd(screen);
		assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
		comeBack(screen, article);
		// A null intent here means the second tap opened nothing after coming back.
		assertNotNull("the ad opens its article again", tapAd(screen));
	}

	/** Taps the icon of the grid tile showing this name, once its image has loaded. */
	protected static void tapTile(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			if (name.equals(((TextView) tile.findViewById(R.id.txt_product_name)).getText().toString())) {
				View icon = tile.findViewById(R.id.btn_productIcon);
				// The result of the wait is not checked, so a tile whose image never loads is
				// still touched once the wait gives up.
				waitFor(() -> ((ImageView) icon).getDrawable() != null);
				touch(icon);
				return;
			}
		}
		// Reached only when no laid-out tile shows this exact name; tiles scrolled out of view are
		// never children and so cannot match.
		throw new AssertionError("no tile " + name);
	}

	/** Opens a screen's search bar, types the text and searches. */
	protected static void search(Activity screen, String text) {
		screen.findViewById(R.id.searchButton).performClick();
		((EditText) screen.findViewById(R.id.searchText)).setText(text);
		// The typed text must be in place before this click sends the search.
		screen.findViewById(R.id.Search).performClick();
		// Lets the screen show what it found.
		waitFor(() -> true);
	}

	/** Names shown by the tiles of a grid, in order. */
	protected static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Joins names with ", " only from the second tile on, so an empty grid gives "".
			names.append(i > 0 ? ", " : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.txt_product_name)).getText());
		}
		return names.toString();
	}
}
