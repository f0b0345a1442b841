/*
 * Checks that the favourites table, the cart badge and the add/remove toggle on a product's
 * details stay in step, and that a catalog sync prunes favourites. Adding writes one AddToFav row
 * with the product's id and full name, raises the badge and swaps the add control for the remove
 * one; removing reverses all three. The sync test seeds the tables and preferences directly, then
 * starts CatalogActivity and waits for the pruning.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garnera.support.AppPreferences;
import com.garnera.tables.AddToFav_Table;
import com.garnera.tables.Catalog_Product_Table;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job: add a product to the favourites and remove it again; the cart badge counts them. */
public class FavouritesTest extends CatalogTestCase {

	@Test
	public void aProductIsAddedToAndRemovedFromTheFavourites() throws Exception {
		CatalogDetailsActivity details = openProductFromStart("Community cookb");
		TextView badge = (TextView) details.findViewById(R.id.txtAddToCartCount);
		View add = details.findViewById(R.id.txt_add_to_cart);
		View remove = details.findViewById(R.id.remove_from_cart);
		assertEquals("0", badge.getText().toString());
		assertEquals(View.GONE, remove.getVisibility());

		add.performClick();
		assertEquals("1", badge.getText().toString());
		AddToFav_Table favourite = tables().getAddToFavDao().loadAll().get(0);
		assertEquals(Long.valueOf(201), favourite.getProductId());
		assertEquals("Community cookbook", favourite.getProductName());
		// The two controls never show together: add hides once the product is a favourite, and
		// returns after removal.
		assertEquals(View.GONE, add.getVisibility());
		assertEquals(View.VISIBLE, remove.getVisibility());

		remove.performClick();
		assertEquals("0", badge.getText().toString());
		assertEquals(0, tables().getAddToFavDao().count());
		assertEquals(View.VISIBLE, add.getVisibility());
	}

	@Test
	public void favouritesOfProductsNoLongerInTheCatalogAreDroppedOnSync() throws Exception {
		startStandIns();
		// The catalog is held already; only the product details are synced.
		tables().getCatalogProductDao().insert(new Catalog_Product_Table(1L, 20L, -1L, 201L, "Community cookbook", "prod-201"));
		new AppPreferences(storage).setCatalogLoaded(true);
		tables().getAddToFavDao().insert(new AddToFav_Table(201L, "prod-201", "Community cookbook"));
		// Product 999 has no catalog row, so the sync must drop its favourite, leaving a count of
		// 1, which the badge then shows.
		tables().getAddToFavDao().insert(new AddToFav_Table(999L, "prod-999", "Old poster"));

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertTrue(waitFor(() -> tables().getAddToFavDao().count() == 1));
		assertEquals(Long.valueOf(201), tables().getAddToFavDao().loadAll().get(0).getProductId());
		assertTrue(waitFor(() -> "1".equals(((TextView) catalog.findViewById(R.id.txtAddToCartCount)).getText().toString())));
	}
}
