package com.garnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.garnera.adapter.LoadingDialog;
import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.iyf.SplashWithLoginActivity;
import com.garnera.net.HttpJsonClient;
import com.garnera.stubserver.StandIns;
import com.garnera.support.ApplicationStorage;
import com.garnera.tables.DaoMaster;
import com.garnera.tables.DaoSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's Robolectric tests: each test gets a fresh database and the process-wide
 * state a new app process starts with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The Robolectric application, set in startApp. The cast there requires the test application
	 * to be ApplicationStorage.
	 */
	protected ApplicationStorage storage;
	/** The backend and Pusher stand-ins, once a test has started them. */
	protected StandIns standIns;

	@Before
	public void startApp() {
		storage = (ApplicationStorage) RuntimeEnvironment.getApplication();
		// The open helper is kept for the life of the process; a test is a new process.
		ApplicationStorage.dbHelper = new DaoMaster.DevOpenHelper(storage, "banyan-db", null);
		// Static fields outlive a single test in the same test JVM, so each one is set to a known
		// starting value here.
		HomeBaseActivity.sharedDatabase = null;
		AppConfig.unreadCount = 0;
		AppConfig.lastUpdateTime = 0L;
		AppConfig.photos = null;
		AppConfig.swipeDisabled = false;
		AppConfig.startPageShown = false;
		// Empty until startStandIns applies its settings, so a test that never starts them has no
		// backend address.
		AppConfig.baseUrl = "";
		AppConfig.senderId = "";
		// As after the start page has run once, so a screen does not restart the app.
		AppConfig.isRestarting = true;
		// Robolectric leaves the network type names empty, where a device names them.
		ConnectivityManager connectivity = (ConnectivityManager) storage.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the private mTypeName field of every reported network by reflection: WIFI for
		// TYPE_WIFI and MOBILE for all other types.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	@After
	public void closeApp() throws Exception {
		// Closes the helper created in startApp, so the next test's new helper opens the database
		// afresh.
		ApplicationStorage.dbHelper.close();
		// Still null when the test never called startStandIns.
		if (standIns != null) {
			standIns.stop();
		}
	}

	/** Starts the backend and Pusher stand-ins on loopback and points the app at them. */
	protected StandIns startStandIns() throws Exception {
		standIns = new StandIns(0, 0, "stubs/backend-data.json");
		standIns.applySettings();
		return standIns;
	}

	/**
	 * Signs in on the app's own login screen, as a user does from the start, and returns the
	 * intent of the start page it opens.
	 */
	protected Intent signIn(String user, String password) {
		// setup() runs create, start, postCreate, resume and visible, so the login screen is fully
		// shown before the fields are filled.
		SplashWithLoginActivity login = Robolectric.buildActivity(SplashWithLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtuname)).setText(user);
		((EditText) login.findViewById(R.id.txtpwd)).setText(password);
		// The click itself returns at once. The wait below pumps the looper until the login work
		// has finished the screen.
		login.findViewById(R.id.btn_login).performClick();
		// The login thread finishes the screen just before it starts the next one.
		assertTrue("signed in", waitFor(() -> login.isFinishing() && shadowOf(login).peekNextStartedActivity() != null));
		// The wait only peeks at the queued intent; this call takes it out of the queue and
		// returns it.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Creates, starts and shows the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name its component explicitly. The cast is unchecked, so a wrong T
			// only shows up as a ClassCastException where the caller uses the result.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test instead of surfacing as a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Opens the screen the activity started last, which must be of the given type. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", intent);
		// Compares class names, so a subclass of the expected type does not pass.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	/** A session on the app's own database. */
	protected DaoSession tables() {
		// Builds a new DaoMaster and session on each call, so entities from an earlier call's
		// session are not reused.
		return new DaoMaster(ApplicationStorage.getDatabase()).newSession();
	}

	/**
	 * Opens a screen's side menu with its menu button and taps the entry with the given title, as a
	 * user does; returns the intent the entry starts.
	 */
	protected static Intent fromMenu(Activity screen, int menuButton, int title) {
		// Opening the menu fills the tracks layout with one row per entry.
		screen.findViewById(menuButton).performClick();
		LinearLayout tracks = screen.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View row = tracks.getChildAt(i);
			// Matches on the text the row shows against the string resource for the current
			// configuration, so the title must be the exact displayed text.
			if (((TextView) row.findViewById(R.id.tv_menu)).getText().toString().equals(screen.getString(title))) {
				// A touch, not a click, because these rows act on touch events.
				touch(row.findViewById(R.id.rl1));
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// Reached when no row shows the title, for example when the menu did not open.
		throw new AssertionError("no menu entry " + screen.getString(title));
	}

	/** A finger down and up on a view, for the views that act on touch events rather than clicks. */
	protected static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at (1,1), near the view's top-left, 50 ms apart: a short tap inside any view
		// at least 2 px wide and 2 px high.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0));
	}

	/** Taps a screen's house ad and returns the intent it started, or null when it started none. */
	protected static Intent tapAd(Activity screen) {
		screen.findViewById(R.id.img_advertisement).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Comes back with Back from the screen the intent started to the screen that started it. */
	protected static void comeBack(Activity screen, Intent started) {
		shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
	}

	/** Drags a finger down a pull-to-refresh list from its top and lets go. */
	protected static void pullDown(View list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
		// 125 moves from y=20 to y=1260 in 10 px steps, each timed at now + y ms. The drag
		// therefore lasts about 1.26 s before the release at 1300 ms.
		for (int y = 20; y <= 1260; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 10f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, 10f, 1260f, 0));
	}

	/** A tap on a list row (its position in the list), for lists that take taps through a gesture detector. */
	protected static void tapRow(ListView list, int position) {
		// The child index is counted from the first visible row. For example, position 5 with
		// first visible 3 gives child 2. A row off screen gives null, and the next line throws.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The centre of the row in the list's coordinates, from the row's top and bottom within
		// the list.
		float x = row.getWidth() / 2f, y = (row.getTop() + row.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A single tap is confirmed once no second tap can follow.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	/** The text a view inside a row or screen shows. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		// Searches the whole window from the decor view, so ids outside the content view are found
		// too.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Waits until a loading dialog newer than the given one came and went, as a screen's request ends. */
	protected static boolean loadedAfter(Dialog before) {
		// Holds only once the latest dialog differs from before, is a LoadingDialog and has been
		// dismissed. If no new loading dialog ever appears, this returns false after the wait runs
		// out.
		return waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof LoadingDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The message of the latest alert dialog, or null while none has been shown. */
	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Turns the device to landscape: only orientation and screen size change, which the screens take themselves. */
	protected static void turnToLandscape(ActivityController<? extends Activity> screen) {
		// A copy of the activity's current configuration, so only the three fields set below
		// differ from it.
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		// The +land qualifier changes the application's resources. The landscape values are then
		// read from them.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		turned.orientation = land.orientation;
		turned.screenWidthDp = land.screenWidthDp;
		turned.screenHeightDp = land.screenHeightDp;
		screen.configurationChange(turned);
	}

	/** The horizontal scale of an image view's matrix, to see a zoom. */
	protected static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X is the first of the nine matrix values. It is 1 for an unscaled image and 2
		// when the image is drawn at double width.
		return values[Matrix.MSCALE_X];
	}

	/** Text as the app stores and sends user names and passwords: Base64 of its UTF-8 bytes. */
	protected static String b64(String text) {
		// NO_WRAP keeps the encoding on one line with no trailing newline, so it compares equal to
		// stored values.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** A request of this user's own to the backend, from another device. */
	protected static JSONObject postAs(String user, String password, JSONObject request) throws JSONException {
		// put changes the caller's request object and returns it, so the credentials stay in that
		// object after the call.
		return HttpJsonClient.postJson(false, AppConfig.baseUrl, request.put("username", b64(user)).put("password", b64(password)));
	}

	/** Runs the main looper, letting background threads work, until the condition holds (10 s at most). */
	protected static boolean waitFor(BooleanSupplier condition) {
		// 1000 rounds with a 10 ms sleep each, about 10 s plus the time spent idling. The looper
		// runs before each check, so work posted by background threads is seen. An interrupt ends
		// the wait with false.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
