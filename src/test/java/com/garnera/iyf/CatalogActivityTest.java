package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import com.garnera.support.AppPreferences;
import com.garnera.tables.AddToFav_Table;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job: browse the catalogs, their sub-catalogs and products, synced from the backend. */
public class CatalogActivityTest extends CatalogTestCase {

	@Test
	public void catalogsAreSyncedAndOpenTheirSubCatalogsOrProducts() throws Exception {
		CatalogActivity catalog = openCatalogFromStart();
		GridView grid = ((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The counts show that a single sync stored the whole catalog tree, before any sub-screen
		// has been opened.
		assertEquals("Books, Clothing", names(grid));
		assertEquals(2, tables().getSubCatalogDao().count());
		assertEquals(4, tables().getCatalogProductDao().count());
		assertEquals(4, tables().getCatalogDetailsDao().count());

		tapTile(grid, "Clothing");
		CatalogSubActivty clothing = openNext(catalog, CatalogSubActivty.class);
		GridView subs = (GridView) clothing.findViewById(R.id.lv_products);
		// The sub-catalog grid fills in the background, and names reads only the children already
		// laid out, so the count must reach 2 before the names are compared.
		assertTrue(waitFor(() -> subs.getChildCount() == 2));
		assertEquals("Shirts, Hats", names(subs));

		// A sub-catalog holding one product opens that product at once.
		tapTile(subs, "Shirts");
		CatalogProductActivty shirts = openNext(clothing, CatalogProductActivty.class);
		// The product screen finishes itself after handing off to the details screen, so the
		// details screen is built from the intent that the finishing screen started.
		assertTrue(waitFor(() -> shirts.isFinishing()));
		CatalogDetailsActivity shirt = openNext(shirts, CatalogDetailsActivity.class);
		assertEquals(2101L, storage.getCurrentProduct().getProductId());
		assertTrue(waitFor(() -> "Front".equals(shirt.getHeadingView().getText().toString())));

		// Books takes a different branch from Clothing: the tap goes straight to the product
		// screen, with no sub-catalog screen in between.
		tapTile(grid, "Books");
		CatalogProductActivty books = openNext(catalog, CatalogProductActivty.class);
		GridView products = (GridView) books.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> products.getChildCount() == 2));
		// The first name is cut to 15 characters ("Community cookb"), so the full product name
		// would not match here.
		assertEquals("Community cookb, Street map", names(products));
	}

	@Test
	public void backFromTheArticleOfItsAdTheCatalogStillOpensTheAdAndPullsToRefresh() throws Exception {
		ActivityController<CatalogActivity> screen = openCatalogWithArticleAdNext();
		CatalogActivity catalog = screen.get();
		// The catalog shows its ad when the user comes back to it from another screen.
		screen.pause().stop().restart().start().resume();
		// The ad index set by openCatalogWithArticleAdNext makes the shown ad open an article;
		// this checks that the ad still works after the stop and restart above.
		openTheArticleOfTheAdTwice(catalog);
		PullToRefreshGridView pull = (PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list);
		// The first check catches the refresh while it is running; the second waits for the sync
		// it started to end, so a refresh that never ends fails the test.
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		assertTrue(waitFor(() -> !pull.isRefreshing()));
	}

	@Test
	public void aCatalogWithoutSubCatalogsComesBackFromAMenuScreenAndTheArticleOfItsAd() throws Exception {
		CatalogActivity catalog = openCatalogWithArticleAdNext().get();
		// With the sub-catalog rows gone, the Clothing screen finds nothing to show, which drives
		// it to its error message.
		tables().getSubCatalogDao().deleteAll();
		tapTile(((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView(), "Clothing");
		CatalogSubActivty clothing = openNext(catalog, CatalogSubActivty.class);
		assertTrue(waitFor(() -> clothing.findViewById(R.id.txt_error_msg).getVisibility() == View.VISIBLE));
		// Leaving for a menu screen and coming back must keep the error screen alive enough to
		// show its ad again.
		comeBack(clothing, fromMenu(clothing, R.id.txtButton, R.string.ntf));
		openTheArticleOfTheAdTwice(clothing);
	}

	@Test
	public void theProductScreenTurnsWhileLoadingAndComesBackFromTheArticleOfItsAd() throws Exception {
		CatalogActivity catalog = openCatalogWithArticleAdNext().get();
		tapTile(((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView(), "Books");
		// Background tasks are held back until after the rotation, so the product screen is
		// rebuilt mid-load and must still end up filled, not finished and not in error.
		CatalogProductActivty books = openNextTurnedWhileLoading(catalog, CatalogProductActivty.class);
		GridView products = (GridView) books.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> products.getChildCount() == 2));
		assertFalse(books.isFinishing());
		assertEquals(View.GONE, books.findViewById(R.id.txt_error_msg).getVisibility());
		openTheArticleOfTheAdTwice(books);
	}

	@Test
	public void aPulseTheServerNeverAnswersLeavesNoLoadingShown() throws Exception {
		// A returning user: the app has been started before, so resuming sends the pulse.
		new AppPreferences(storage).incrementLaunchCount();
		startStandIns();
		ActivityController<CatalogActivity> screen = Robolectric.buildActivity(CatalogActivity.class).setup();
		GridView grid = ((PullToRefreshGridView) screen.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Waits until both the grid and some alert dialog exist, so that the dialog captured next
		// is the settled latest one rather than one still on its way.
		assertTrue(waitFor(() -> grid.getChildCount() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null));
		// Kept so the final check looks only at what appears after the backend stops.
		Dialog before = ShadowDialog.getLatestDialog();
		// With the backend down, the pulse sent by the following resume gets no answer.
		standIns.backend.stop();
		screen.pause().resume();
		assertTrue(loadedAfter(before));
	}

	@Test
	public void anEmptyCatalogComesBackFromAMenuScreen() throws Exception {
		startStandIns();
		// The catalog is held already, and holds nothing.
		new AppPreferences(storage).setCatalogLoaded(true);
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertTrue(waitFor(() -> catalog.findViewById(R.id.llshowwhenblank).getVisibility() == View.VISIBLE));
		comeBack(catalog, fromMenu(catalog, R.id.txtButton, R.string.ntf));
		assertFalse(catalog.isFinishing());
	}

	@Test
	public void pullToRefreshSyncsTheCatalogAgain() throws Exception {
		startStandIns();
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list);
		assertTrue(waitFor(() -> pull.getRefreshableView().getChildCount() == 2));
		// With these rows gone, the counts after the pull can only come from the pull's own sync.
		tables().getCatalogDao().deleteAll();
		tables().getCatalogDetailsDao().deleteAll();

		pullDown(pull);
		// Advances the main looper's clock by 500 ms so that work the pull posts with a delay gets
		// to run before the polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(waitFor(() -> !pull.isRefreshing() && tables().getCatalogDetailsDao().count() == 4));
		assertEquals(2, tables().getCatalogDao().count());
		assertEquals("Books, Clothing", names(pull.getRefreshableView()));
	}

	@Test
	public void aRefusedCatalogSyncLogsTheUserOut() throws Exception {
		startStandIns();
		AppPreferences prefs = new AppPreferences(storage);
		// The stored password is the base64 of a wrong one, so the backend refuses the catalog
		// sync.
		prefs.saveUser("Anna Berg", "1", b64("anna"), b64("not-her-password"), "", "anna@example.com");
		// A favourite row that the logout must clear, as the count of zero at the end checks.
		tables().getAddToFavDao().insert(new AddToFav_Table(201L, "prod-201", "Community cookbook"));

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertTrue(waitFor(() -> catalog.isFinishing()));
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new AppPreferences(storage).isLoggedIn());
		assertEquals(0, tables().getAddToFavDao().count());
	}
}
