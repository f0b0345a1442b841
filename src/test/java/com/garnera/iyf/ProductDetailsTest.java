/*
 * Checks the product details screen in two ways: on a product reached from the start, and on a
 * single product inserted straight into the tables. The first test pages the gallery with its
 * arrows, steps to the neighbouring product and back, and counts the read rows. It then inspects
 * the share chooser. The second test covers a product with no images and an empty description,
 * where fallback text and a share refusal appear. description reads the data last loaded into the
 * web view that the screen puts first in ll2.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnera.model.ProductLink;
import com.garnera.support.AppPreferences;
import com.garnera.tables.Catalog_Product_Read_Table;
import com.garnera.tables.Catalog_Product_Table;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: a product's details: gallery, description, the previous and next product, sharing. */
public class ProductDetailsTest extends CatalogTestCase {

	@Test
	public void detailsShowGalleryDescriptionNeighboursAndShare() throws Exception {
		CatalogDetailsActivity details = openProductFromStart("Community cookb");
		TextView heading = details.getHeadingView();
		// The title is the product name in upper case, while the heading shows the caption of the
		// current gallery image.
		assertEquals("COMMUNITY COOKB", ((TextView) details.findViewById(R.id.txttitle)).getText().toString());
		assertEquals("Cover", heading.getText().toString());
		assertTrue(description(details).contains("120 recipes"));
		// Opening the product records one read row for product 201 in catalog 20.
		Catalog_Product_Read_Table read = tables().getCatalogProductReadDao().loadAll().get(0);
		assertEquals(Long.valueOf(201), read.getProductId());
		assertEquals(Long.valueOf(20), read.getCatalogId());

		// The gallery pages through the product's two images.
		assertEquals(View.VISIBLE, details.getNextImage().getVisibility());
		details.getNextImage().performClick();
		assertTrue(waitFor(() -> "Inside".equals(heading.getText().toString())));
		assertEquals(View.VISIBLE, details.getPrevImage().getVisibility());
		// On the last of the two images the next arrow hides; the product arrows further down
		// follow the same rule.
		assertEquals(View.GONE, details.getNextImage().getVisibility());
		details.getPrevImage().performClick();
		assertTrue(waitFor(() -> "Cover".equals(heading.getText().toString())));

		// Next product: the map, the last one, which is marked read in turn.
		assertEquals(View.GONE, details.findViewById(R.id.prev_catalog).getVisibility());
		details.findViewById(R.id.rl_next_catalog).performClick();
		assertTrue(waitFor(() -> "Map".equals(heading.getText().toString())));
		assertEquals("STREET MAP", ((TextView) details.findViewById(R.id.txttitle)).getText().toString());
		assertTrue(description(details).contains("Folded map"));
		assertEquals(2, tables().getCatalogProductReadDao().count());
		assertEquals(View.VISIBLE, details.findViewById(R.id.prev_catalog).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.next_catalog).getVisibility());
		details.findViewById(R.id.rl_prev_catalog).performClick();
		assertTrue(waitFor(() -> "Cover".equals(heading.getText().toString())));
		// Going back to the cookbook adds no second row for it, so the count stays at 2.
		assertEquals(2, tables().getCatalogProductReadDao().count());

		details.findViewById(R.id.txtShareButton).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the full product name, not the shortened one shown in the title.
		assertEquals("Community cookbook", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aProductWithoutDetailsSaysSoAndHasNoImageToShare() {
		// The download flag and the storage lists make the screen work from these tables alone.
		// The product's last field is empty, so it has nothing to show.
		tables().getCatalogProductDao().insert(new Catalog_Product_Table(1L, 20L, -1L, 203L, "Flyer", ""));
		new AppPreferences(storage).setProductsDownloaded(true);
		storage.setProducts(Collections.singletonList(tables().getCatalogProductDao().loadAll().get(0)));
		storage.setCurrentProduct(new ProductLink(20L, "Books", 203L, "Flyer", ""));
		CatalogDetailsActivity details = Robolectric.buildActivity(CatalogDetailsActivity.class).setup().get();
		// ll2 is filled asynchronously, so the test waits for its single child before description
		// reads it.
		assertTrue(waitFor(() -> ((ViewGroup) details.findViewById(R.id.ll2)).getChildCount() == 1));
		assertEquals(details.getString(R.string.no_article_to_display), description(details));
		assertEquals(View.GONE, details.findViewById(R.id.rl_next_catalog).getVisibility());

		details.findViewById(R.id.txtShareButton).performClick();
		assertEquals(details.getString(R.string.No_Image_To_Share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String description(CatalogDetailsActivity details) {
		WebView web = (WebView) ((ViewGroup) details.findViewById(R.id.ll2)).getChildAt(0);
		return shadowOf(web).getLastLoadData().data;
	}
}
