/*
 * Runs the launch screens through Robolectric activity controllers and reads each activity's next
 * started intent from its shadow to see where control goes next. The first two cases run Splash
 * and check that it hands over to SplashWithLoginActivity, either after its timer fires or on a
 * tap. The third saves a user in AppPreferences first, so the login screen finishes at once and
 * forwards to HomeActivity.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garnera.AppTestCase;
import com.garnera.support.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher: the splash, then the login form, or the start page for a stored login. */
public class LaunchTest extends AppTestCase {

	@Test
	public void splashOpensTheLoginFormAfterItsDelay() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create().start();
		Splash splash = controller.get();
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Only create and start have run so far, so the checks above show that the splash does not
		// leave before it is resumed and visible. The remaining lifecycle steps run here.
		controller.postCreate(null).resume().visible();

		// The handover comes later, so the test waits for isFinishing instead of checking it at
		// once.
		assertTrue(waitFor(() -> splash.isFinishing()));
		SplashWithLoginActivity login = open(shadowOf(splash).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.withoutSocialLogin).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.withSocialLogin).getVisibility());
	}

	@Test
	public void aTapSkipsTheSplashDelay() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The timer field is checked both before and after the tap, which shows that the tap
		// clears it as well as finishing the activity.
		assertNotNull(splash.timer);
		long now = SystemClock.uptimeMillis();
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		splash.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0));
		assertTrue(splash.isFinishing());
		assertNull(splash.timer);
		assertEquals(SplashWithLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedLoginGoesStraightToTheStartPage() throws Exception {
		// A user saved before the activity is built makes the login screen finish during create
		// and start, and its form stays hidden.
		new AppPreferences(storage).saveUser("Anna Berg", "1", b64("anna"), b64("anna-pass"), "", "anna@example.com");
		SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).create().start().get();
		assertTrue(login.isFinishing());
		Intent start = shadowOf(login).getNextStartedActivity();
		// R.string.menu names ARTICLES as the landing page.
		assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(View.GONE, login.findViewById(R.id.withoutSocialLogin).getVisibility());
	}
}
