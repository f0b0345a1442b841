/*
 * Shows a splash drawable looked up by name and, after 3 seconds or on the first touch, opens
 * SplashWithLoginActivity and finishes. If no such drawable exists, it moves on at once. The timer
 * is cancelled and cleared in onStop, on a touch and on back, so the delayed navigation cannot
 * fire after those. Back also sets an exit request on storage and finishes without navigating.
 */
package com.garnera.iyf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends HomeBaseActivity {

    Timer timer = null;
	Thread splashScreenThread = null;
	RelativeLayout splashLayout = null;
	private int splashImageId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayouts(R.layout.sliding_menu, R.layout.splash);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

		splashLayout = findViewById(R.id.splashlayout);
		// getIdentifier returns 0 when no drawable named splash_img exists, so a zero id later
		// means there is no splash image.
		splashImageId = getResources().getIdentifier("splash_img",
				"drawable", getPackageName());
		if (splashImageId != 0) splashLayout.setBackgroundResource(splashImageId);
	}

	@Override
	public void onPreDestroy() {

	}

	@Override
	public void onPostStart() 
	{
		if (splashImageId != 0) {
			scheduleLoginNavigation();
		}else{
			// no splash image: go straight on
			Intent intent = new Intent(Splash.this,SplashWithLoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing SplashWithLoginActivity at the top
			// instead of creating another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		// Cancelling here stops a pending task from navigating after the user has left the screen
		// within the 3 seconds.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	private void scheduleLoginNavigation() {

			timer = new Timer();
			// The TimerTask runs on the Timer's own thread, which is why navigateToLogin posts its
			// work to the UI thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					navigateToLogin();
				}
			}, 3000L);
		
	}

	private void navigateToLogin() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Splash.this,SplashWithLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					Splash.this.startActivity(intent);
					Splash.this.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
					Splash.this.finish();

				} catch (Exception e) {
					logError(e);
				}

			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN on an activity that is not finishing triggers navigation, so later
		// events of the same touch do not start it twice; every event is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isFinishing()) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			navigateToLogin();
		}
		return true;
	}

	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			storage.setExitRequested(true);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			finish();
		}
	}
}
