/*
 * Checks the side menu of a screen, using AddToFavListActivity. Its content view holds two layers:
 * the menu layer behind, hidden at first, and the content layer in front. One tap on the menu
 * button shows the menu and moves the content right; a second tap moves it back and hides the
 * menu. The test then touches the first entry to start the home screen and delivers its result,
 * after which the menu must be shut again. settle runs the main looper past the slide animation
 * after each step.
 */
package com.garnera.base;

import com.garnera.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnera.iyf.AddToFavListActivity;
import com.garnera.iyf.HomeActivity;
import com.garnera.iyf.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A screen opens its side menu with its menu button, shuts it again, opens a screen from a menu
 * entry and closes the menu when that screen comes back.
 */
public class ActivityBaseTest extends AppTestCase {

	@Test
	public void menuSlidesOpenAndShutAndOpensItsEntries() {
			AddToFavListActivity activity = Robolectric.buildActivity(AddToFavListActivity.class).setup().get();
			// The first child of the content frame holds the two layers: index 0 is the menu and
			// index 1 is the screen's content.
			ViewGroup layers = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(2, layers.getChildCount());
			View menuLayer = layers.getChildAt(0);
			View contentLayer = layers.getChildAt(1);
			LinearLayout tracks = (LinearLayout) activity.findViewById(R.id.tracks);
			assertTrue(isInside(tracks, menuLayer));
			assertTrue(isInside(activity.findViewById(R.id.txtButton), contentLayer));
			assertEquals(View.INVISIBLE, menuLayer.getVisibility());

			activity.findViewById(R.id.txtButton).performClick();
			settle();
			assertEquals(View.VISIBLE, menuLayer.getVisibility());
			// A positive translation means the content has slid right to reveal the menu.
			assertTrue(contentLayer.getTranslationX() > 0f);
			assertTrue(tracks.getChildCount() > 0);

			activity.findViewById(R.id.txtButton).performClick();
			settle();
			assertEquals(0f, contentLayer.getTranslationX(), 0f);
			assertEquals(View.INVISIBLE, menuLayer.getVisibility());

			// The first entry shown is ARTICLES, the home screen.
			activity.findViewById(R.id.txtButton).performClick();
			settle();
			// Drops earlier started intents, so the next read returns the one started by the
			// touch.
			shadowOf(activity).clearNextStartedActivities();
			View entry = tracks.getChildAt(0).findViewById(R.id.rl1);
			touch(entry);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertNotNull(started);
			assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());

			// Delivers a result as if the home screen had returned, which should shut the menu.
			shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
			settle();
			assertEquals(0f, contentLayer.getTranslationX(), 0f);
			assertEquals(View.INVISIBLE, menuLayer.getVisibility());
	}

	private static boolean isInside(View view, View layer) {
		// Walks up the parents until one is not a View. The top of the chain is not a View, so the
		// loop always ends.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == layer) {
				return true;
			}
		}
		return false;
	}

	/** Runs the slide animation (300 ms) to its end. */
	private static void settle() {
		// 400 ms covers the 300 ms animation with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
