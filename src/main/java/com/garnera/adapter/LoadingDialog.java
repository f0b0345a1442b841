/*
 * Shows a drawable spinning in a dialog until the caller dismisses it; everything is built in the
 * constructor.
 */
package com.garnera.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garnera.iyf.HomeBaseActivity;

/**
 * The modal loading indicator: a title-less dialog that cannot be cancelled, showing the given
 * drawable spinning about its centre (1432 degrees per 10 seconds, as BitmapLoader's spinner).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(HomeBaseActivity activity, int drawableId) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches cannot close the dialog, so whoever shows it must also
		// dismiss it.
		setCancelable(false);
		// The transparent window background leaves only the spinning image visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView spinner = new ImageView(activity);
		spinner.setImageResource(drawableId);
		setContentView(spinner);

		// The pivot at half the view's own width and height turns the image about its centre. The
		// linear interpolator keeps the speed even, and each 10-second cycle starts again from 0
		// degrees.
		RotateAnimation spinAnimation = new RotateAnimation(0, 1432,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setDuration(10000);
		spinner.startAnimation(spinAnimation);
	}
}
