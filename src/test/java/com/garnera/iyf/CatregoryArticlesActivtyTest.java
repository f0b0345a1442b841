/*
 * Tests of the category article list screen, run from the start page set up by ArticlesTestCase.
 * One test opens an article from a listed category and checks the read-article table; the other
 * taps a one-article category and checks that the list screen finishes and hands off to
 * ArticleDetailsActivity, with the article kept on `storage`.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garnera.tables.Article_Read_Table;

import java.util.List;

import org.junit.Test;

/** A category's articles are listed from the tables; a tapped one opens, a lone one opens by itself. */
public class CatregoryArticlesActivtyTest extends ArticlesTestCase {

	@Test
	public void articlesAreListedAndTheTappedOneOpens() throws Exception {
		startAtHome();
		CatregoryArticlesActivty list = openCategory(0, 2);
		ListView rows = (ListView) list.findViewById(R.id.lv_article);
		assertEquals("Summer fair", text(rows.getChildAt(0), R.id.txt_product_name));
		assertEquals("New opening hours", text(rows.getChildAt(1), R.id.txt_product_name));

		ArticleDetailsActivity details = openArticle(list, 1);
		assertEquals("New opening hours", text(details, R.id.txt_article_heading));
		// Opening the article stores exactly one read row, holding the opened article's id.
		List<Article_Read_Table> read = tables().getArticleReadDao().loadAll();
		assertEquals(1, read.size());
		assertEquals(Long.valueOf(102L), read.get(0).getReadArticleId());
	}

	@Test
	public void aCategoryWithOneArticleOpensItDirectly() throws Exception {
		startAtHome();
		CatregoryArticlesActivty list = tapCategory(1);
		// The list screen finishes itself once it has started the details screen, so the started
		// intent is read from it.
		assertTrue(waitFor(() -> list.isFinishing()));
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Long.valueOf(111L), storage.getArticleLink().getArticleId());
		assertEquals("Courses", storage.getArticleLink().getCategoryTitle());
	}
}
