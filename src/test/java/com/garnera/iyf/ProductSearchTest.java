/*
 * Searches products locally from three screens: the top catalog, a sub catalog and a product list.
 * The first test uses the catalog data reached from the start. The others insert catalog, sub
 * catalog, product and details rows, point storage at the selected catalog and then build the
 * screen directly. search, names and tapTile are inherited from CatalogTestCase.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnera.tables.Catalog_Details_Table;
import com.garnera.tables.Catalog_Product_Table;
import com.garnera.tables.Catalog_Table;
import com.garnera.tables.DaoSession;
import com.garnera.tables.SubCatalog_Table;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: search the products of the catalog, locally, on their names and their search text. */
public class ProductSearchTest extends CatalogTestCase {

	@Test
	public void searchFindsProductsByNameAndBySearchText() throws Exception {
		CatalogActivity catalog = openCatalogFromStart();
		// "co" is in the cookbook's name and search text, and in the shirt's search text only.
		search(catalog, "co");
		GridView results = (GridView) catalog.findViewById(R.id.search_list);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertTrue(waitFor(() -> results.getChildCount() == 2));
		assertEquals("Community cookb, Logo shirt", names(results));
		// A search replaces the title with the search result label in upper case.
		assertEquals(catalog.getString(R.string.search_result).toUpperCase(), ((TextView) catalog.findViewById(R.id.txttitle)).getText().toString());

		tapTile(results, "Logo shirt");
		openNext(catalog, CatalogDetailsActivity.class);
		// Tapping a result sets the current product to 2101, with its sub catalog 210 as the
		// reference, before the details open.
		assertEquals(2101L, storage.getCurrentProduct().getProductId());
		assertEquals(210L, storage.getCurrentProduct().getCatalogRefId());
	}

	@Test
	public void searchWithNoMatchShowsTheEmptyMessage() {
		DaoSession tables = tables();
		// Catalog 21 owns sub catalog 210, which holds product 2101; the sub catalog screen is
		// built on it directly.
		Catalog_Table clothing = new Catalog_Table(1L, 21L, "Clothing", "", "y");
		tables.getCatalogDao().insert(clothing);
		tables.getSubCatalogDao().insert(new SubCatalog_Table(1L, 21L, 210L, "Shirts", ""));
		tables.getCatalogProductDao().insert(new Catalog_Product_Table(1L, 21L, 210L, 2101L, "Logo shirt", ""));
		storage.setSelectedCatalog(clothing);
		CatalogSubActivty subCatalogs = Robolectric.buildActivity(CatalogSubActivty.class).setup().get();

		search(subCatalogs, "zz");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// When nothing matches, a dialog says so and the normal product list stays visible.
		assertEquals(subCatalogs.getString(R.string.no_article_to_display), shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, subCatalogs.findViewById(R.id.lv_products).getVisibility());
	}

	@Test
	public void aOneLetterSearchIsIgnoredAndMatchesAreShownOnce() {
		DaoSession tables = tables();
		Catalog_Table books = new Catalog_Table(1L, 20L, "Books", "", "n");
		tables.getCatalogDao().insert(books);
		tables.getCatalogProductDao().insert(new Catalog_Product_Table(1L, 20L, -1L, 201L, "Community cookbook", "prod-201"));
		tables.getCatalogProductDao().insert(new Catalog_Product_Table(2L, 20L, -1L, 202L, "Street map", "prod-202"));
		tables.getCatalogDetailsDao().insert(new Catalog_Details_Table(20L, 201L, "", "cookbook recipes food"));
		tables.getCatalogDetailsDao().insert(new Catalog_Details_Table(20L, 202L, "", "map streets"));
		storage.setSelectedCatalog(books);
		// No sub catalog is selected, and both products hold -1 in that column.
		storage.setSubCatalog(null);
		CatalogProductActivty products = Robolectric.buildActivity(CatalogProductActivty.class).setup().get();
		GridView results = (GridView) products.findViewById(R.id.search_list);

		search(products, "m");
		// A one-letter query does nothing: no dialog appears and the result grid stays hidden.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, results.getVisibility());

		// "map" is in the map's name and in its search text: it is listed once.
		search(products, "map");
		assertEquals(View.VISIBLE, results.getVisibility());
		assertTrue(waitFor(() -> results.getChildCount() == 1));
		assertEquals("Street map", names(results));
	}
}
