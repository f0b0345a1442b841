package com.garnera.adapter;

import com.garnera.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnera.iyf.CatregoryArticlesActivty;
import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.R;
import com.garnera.support.AppPreferences;
import com.garnera.tables.Article_Read_Table;
import com.garnera.tables.Articles_Table;
import com.garnera.tables.Categories_Table;
import com.garnera.tables.DaoSession;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home screen's category grid shows the categories stored in the tables, dims a category whose
 * articles have all been read, and opens the article list of a tapped category.
 */
public class CategoryGridAdapterTest extends AppTestCase {

	@Test
	public void gridShowsStoredCategoriesAndOpensTheTappedOne() throws Exception {
		DaoSession session = tables();
		session.getCategoriesDao().insertInTx(new Categories_Table(1L, 12L, "Opening hours", ""),
				new Categories_Table(2L, 40L, "Food", ""));
		session.getArticlesDao().insertInTx(new Articles_Table(1L, 12L, 501L, "Weekdays", ""),
				new Articles_Table(1L, 40L, 901L, "Specials", ""), new Articles_Table(2L, 40L, 902L, "Menu", ""));
		session.getArticleReadDao().insert(new Article_Read_Table(12L, 501L));
		// Everything counts as downloaded, so the screen reads its tables and sends no request.
		AppPreferences prefs = new AppPreferences(storage);
		prefs.setCategoriesLoaded(true);
		prefs.setDescriptionsLoaded(true);
		prefs.setGroupsSynced(true);
		prefs.setAdsDownloaded(true);
		prefs.scheduleNextSync();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The categories are read on a background thread and handed to the grid on the main
		// thread.
		waitFor(() -> grid.getChildCount() >= 2);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		View second = grid.getChildAt(1);
		assertEquals("Opening hours", ((TextView) first.findViewById(R.id.txt_product_name)).getText().toString());
		assertEquals("Food", ((TextView) second.findViewById(R.id.txt_product_name)).getText().toString());
		// The only article of the first category has been read; the second has unread ones.
		assertEquals(0.5f, first.getAlpha(), 0f);
		assertEquals(1f, second.getAlpha(), 0f);

		View icon = second.findViewById(R.id.btn_productIcon);
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CatregoryArticlesActivty.class.getName(), started.getComponent().getClassName());
		assertEquals(40L, storage.getSelectedCategory().getTimestamp());
		assertEquals("Food", storage.getSelectedCategory().getText());
	}
}
