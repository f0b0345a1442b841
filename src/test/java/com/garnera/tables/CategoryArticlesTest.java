/*
 * Opens the app's own database and checks that it is at the DAO schema version. It then inserts
 * two categories' articles, each category in one transaction, and queries category 40 back.
 */
package com.garnera.tables;

import com.garnera.AppTestCase;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.garnera.support.ApplicationStorage;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Article ids restart at 1 in every category (as the home sync writes them); a category's list
 * is read back by its category id in Id order, the way the category articles screen reads it.
 */
public class CategoryArticlesTest extends AppTestCase {

	@Test
	public void articlesAreListedPerCategory() {
		ApplicationStorage storage = (ApplicationStorage) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = storage.getDatabase();
		// The app must have opened the database at the schema version the DAO classes were
		// generated for.
		assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
		Articles_Table_Dao articlesDao = new DaoMaster(db).newSession().getArticlesDao();

		articlesDao.insertInTx(new Articles_Table(1L, 12L, 501L, "Opening hours", "a.png"),
				new Articles_Table(2L, 12L, 502L, "Parking", "b.png"));
		// Category 40's rows go in with Id 2 first, so the order read back comes from orderAsc,
		// not from the insertion.
		articlesDao.insertInTx(new Articles_Table(2L, 40L, 902L, "Menu", "d.png"),
				new Articles_Table(1L, 40L, 901L, "Specials", "c.png"));

		List<Articles_Table> articles = articlesDao.queryBuilder()
				.where(Articles_Table_Dao.Properties.Cat_ref_id.eq(40L))
				.orderAsc(Articles_Table_Dao.Properties.Id).list();
		// Only category 40's two rows, even though Ids 1 and 2 also exist in category 12.
		assertEquals(2, articles.size());
		assertEquals("Specials", articles.get(0).getArticleName());
		// The second row is Id 2, the Menu article with article id 902.
		assertEquals(Long.valueOf(902L), articles.get(1).getArticleId());
	}
}
