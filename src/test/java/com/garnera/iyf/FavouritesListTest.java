/*
 * Exercises the favourites grid that opens from the cart badge on a product's details screen,
 * using CatalogTestCase helpers that open a product from the start screen. The first test adds two
 * products and removes them one at a time through each cell's cross, checking the favourites table
 * and the empty-state views as it goes. The second rotates the screen while the list loads and
 * then follows the list's ad to an article.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/** Job: the favourites list shows the favourites and removes one at a time. */
public class FavouritesListTest extends CatalogTestCase {

	@Test
	public void theListShowsTheFavouritesAndRemovesThem() throws Exception {
		CatalogDetailsActivity details = openProductFromStart("Community cookb");
		details.findViewById(R.id.txt_add_to_cart).performClick();
		// rl_next_catalog moves the same details screen on to the next product; the heading must
		// read Map before the second add, or the first product would be added twice.
		details.findViewById(R.id.rl_next_catalog).performClick();
		assertTrue(waitFor(() -> "Map".equals(details.getHeadingView().getText().toString())));
		details.findViewById(R.id.txt_add_to_cart).performClick();
		assertEquals("2", ((TextView) details.findViewById(R.id.txtAddToCartCount)).getText().toString());

		// Tapping the badge opens the favourites list, and openNext picks up the activity it
		// started.
		details.findViewById(R.id.txtAddToCartCount).performClick();
		AddToFavListActivity favourites = openNext(details, AddToFavListActivity.class);
		GridView grid = (GridView) favourites.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> grid.getChildCount() == 2));
		// Each shows the first word of its name, cut to 8 letters.
		assertEquals("Communit, Street", names(grid));

		// Removing the second cell leaves only product 201, the first one added, in the table.
		touch(grid.getChildAt(1).findViewById(R.id.iv_cross));
		assertTrue(waitFor(() -> grid.getChildCount() == 1));
		assertEquals("Communit", names(grid));
		assertEquals(Long.valueOf(201), tables().getAddToFavDao().loadAll().get(0).getProductId());

		touch(grid.getChildAt(0).findViewById(R.id.iv_cross));
		assertEquals(0, tables().getAddToFavDao().count());
		// With nothing left, the error message shows and the send-enquiry button hides; the second
		// test expects the opposite with one favourite.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.txt_error_msg).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.txtSendEnqry).getVisibility());
	}

	@Test
	public void theListTurnsWhileLoadingAndComesBackFromTheArticleOfItsAd() throws Exception {
		CatalogDetailsActivity details = openProductFromStart("Community cookb");
		details.findViewById(R.id.txt_add_to_cart).performClick();
		// The ads rotate from screen to screen; the second opens an article.
		storage.setAdIndex(2);
		details.findViewById(R.id.txtAddToCartCount).performClick();
		// The list has to survive a rotation during loading: it must still show its one favourite,
		// stay unfinished and keep send-enquiry visible.
		AddToFavListActivity favourites = openNextTurnedWhileLoading(details, AddToFavListActivity.class);
		GridView grid = (GridView) favourites.findViewById(R.id.lv_products);
		assertTrue(waitFor(() -> grid.getChildCount() == 1));
		assertFalse(favourites.isFinishing());
		assertEquals(View.GONE, favourites.findViewById(R.id.txt_error_msg).getVisibility());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.txtSendEnqry).getVisibility());
		openTheArticleOfTheAdTwice(favourites);
	}
}
