package com.garnera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garnera.config.AppConfig;
import com.garnera.iyf.R;
import com.garnera.iyf.Splash;
import com.garnera.iyf.SplashWithLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the stand-ins on loopback, then the launcher (Splash) and every screen the start
 * flow opens, signing in as anna on the login screen, up to the start page. Each screen is written
 * to target/shot/<n>-<Activity>.png. Not part of the test run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		startStandIns();
		// A new process: the start page's first-start restart runs as on a device.
		AppConfig.isRestarting = false;
		System.out.println("backend stand-in at " + standIns.backend.getAddress());
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
		for (int n = 1; next != null; n++) {
			// Only create and start run here, so the isFinishing check below sees whether the
			// screen finished itself before being resumed.
			ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(next), next).create().start();
			final Activity shown = controller.get();
			// A screen that finishes in its own start hands straight on and shows nothing.
			boolean passing = shown.isFinishing();
			// The rest of the lifecycle still runs even for a screen that is finishing, before its
			// next intent is read.
			controller.postCreate(null).resume().visible();
			System.out.println("screen " + n + ": " + shown.getClass().getSimpleName() + (passing ? " (hands straight on)" : ""));
			if (!passing) {
				settle(shown);
				shot(shown, n);
				// Any shown screen other than the two start screens counts as the start page and
				// ends the loop.
				if (!(shown instanceof Splash || shown instanceof SplashWithLoginActivity)) {
					break; // the start page: the start is done
				}
				if (shown instanceof SplashWithLoginActivity) {
					((EditText) shown.findViewById(R.id.txtuname)).setText("anna");
					((EditText) shown.findViewById(R.id.txtpwd)).setText("anna-pass");
					shown.findViewById(R.id.btn_login).performClick();
				}
				// Fails the run if the screen has not finished within waitFor's ten-second limit.
				assertTrue(shown.getClass().getSimpleName() + " moves on", waitFor(() -> shown.isFinishing()));
			}
			// Null when the screen started nothing, which also ends the loop.
			next = shadowOf(shown).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name its component. The unchecked cast lets buildActivity take the
		// class.
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Runs the main looper, with the screen's own timers and background requests, until what the
	 * screen draws stays the same for a second, or it moves on (15 s at most).
	 */
	private static void settle(Activity activity) {
		Bitmap last = null;
		// Stops after four unchanged drawings in a row, about 1 s at 250 ms each, or after 60
		// rounds, 15 s.
		for (int same = 0, i = 0; same < 4 && i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.isFinishing()) {
				return;
			}
			Bitmap now = draw(activity);
			// sameAs(null) is false, so the first round always starts the count at 0.
			same = now.sameAs(last) ? same + 1 : 0;
			last = now;
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static Bitmap draw(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void shot(Activity activity, int n) throws Exception {
		String name = activity.getClass().getSimpleName();
		Bitmap bitmap = draw(activity);
		// Created under the working directory if absent. Files from an earlier run with the same
		// number and name are overwritten.
		new File("target/shot").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/shot/" + n + "-" + name + ".png")) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
