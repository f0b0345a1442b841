package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;

import com.garnera.support.AppPreferences;
import com.garnera.tables.AddToFav_Table;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job: browse the catalogs, their sub-catalogs and products, synced from the backend. */
public class CatalogActivityTest extends CatalogTestCase {

	@Test
	public void catalogsAreSyncedAndOpenTheirSubCatalogsOrProducts() throws Exception {
		CatalogActivity catalog = openCatalogFromStart();
		GridView grid = ((PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals("Books, Clothing", names(grid));
		assertEquals(2, tables().getSubCatalogDao().count());
		assertEquals(4, tables().getCatalogProductDao().count());
		assertEquals(4, tables().getCatalogDetailsDao().count());

		tapTile(grid, "Clothing");
		CatalogSubActivty clothing = openNext(catalog, CatalogSubActivty.class);
		GridView subs = (GridView) clothing.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> subs.getChildCount() == 2));
		assertEquals("Shirts, Hats", names(subs));

		// A sub-catalog holding one product opens that product at once.
		tapTile(subs, "Shirts");
		CatalogProductActivty shirts = openNext(clothing, CatalogProductActivty.class);
		assertTrue(waitFor(() -> shirts.isFinishing()));
		CatalogDetailsActivity shirt = openNext(shirts, CatalogDetailsActivity.class);
		assertEquals(2101L, storage.getCurrentProduct().getProductId());
		assertTrue(waitFor(() -> "Front".equals(shirt.getHeadingView().getText().toString())));

		tapTile(grid, "Books");
		CatalogProductActivty books = openNext(catalog, CatalogProductActivty.class);
		GridView products = (GridView) books.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> products.getChildCount() == 2));
		assertEquals("Community cookb, Street map", names(products));
	}

	@Test
	public void pullToRefreshSyncsTheCatalogAgain() throws Exception {
		startStandIns();
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) catalog.findViewById(R.id.pull_refresh_list);
		assertTrue(waitFor(() -> pull.getRefreshableView().getChildCount() == 2));
		tables().getCatalogDao().deleteAll();
		tables().getCatalogDetailsDao().deleteAll();

		pullDown(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(waitFor(() -> !pull.isRefreshing() && tables().getCatalogDetailsDao().count() == 4));
		assertEquals(2, tables().getCatalogDao().count());
		assertEquals("Books, Clothing", names(pull.getRefreshableView()));
	}

	@Test
	public void aRefusedCatalogSyncLogsTheUserOut() throws Exception {
		startStandIns();
		AppPreferences prefs = new AppPreferences(storage);
		prefs.saveUser("Anna Berg", "1", b64("anna"), b64("not-her-password"), "", "anna@example.com");
		tables().getAddToFavDao().insert(new AddToFav_Table(201L, "prod-201", "Community cookbook"));

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertTrue(waitFor(() -> catalog.isFinishing()));
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new AppPreferences(storage).isLoggedIn());
		assertEquals(0, tables().getAddToFavDao().count());
	}
}
