/*
 * Opens PhotoActivity from a photo in the stream and checks its texts, image, zoom, like, share
 * and comment controls, then the like count shown on the stream after returning. Zoom is tested
 * with two-finger MotionEvents built by pinchOut and fingers, comparing scale(image) before and
 * after the gesture. The second case turns the screen, then checks that the photo container still
 * holds one child and that text sizes follow toScaledWidthFloat.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnera.adapter.PhotoCommentDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A photo full screen from the stream: zoomable, with like, comment and share. */
public class PhotoActivityTest extends PhotoStreamTestCase {

	@Test
	public void photoOpensFullScreenToZoomLikeCommentAndShare() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		touch(grid(stream).getChildAt(1).findViewById(R.id.photo));
		Intent full = shadowOf(stream).getNextStartedActivity();
		PhotoActivity photo = open(full);
		View screen = photo.getWindow().getDecorView();
		assertEquals("Sunset over the park", text(screen, R.id.tvCaption));
		assertEquals("Ben Ode", text(screen, R.id.txt_user_name));
		assertEquals("1", text(screen, R.id.txt_total_comment));
		// The zoomable image is the first child of the image container, not the container itself.
		ImageView image = (ImageView) ((ViewGroup) photo.findViewById(R.id.image)).getChildAt(0);
		// Zoom is measured only after the 64-pixel-wide bitmap has loaded, so the starting scale
		// belongs to the real image.
		assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() == 64));
		float before = scale(image);
		pinchOut(image);
		// Spreading the fingers from 100 to 700 pixels apart must more than double the scale.
		assertTrue(scale(image) > 2 * before);

		photo.findViewById(R.id.llLikeContainer).performClick();
		assertTrue(waitFor(() -> "2".equals(text(screen, R.id.txt_total_like))));

		photo.findViewById(R.id.llShareContainer).performClick();
		// The share tap starts a chooser, whose EXTRA_INTENT carries the send intent with the
		// caption and an image type.
		Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sunset over the park", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());

		photo.findViewById(R.id.llCommentContainer).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoCommentDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// Back on the stream the photo shows its new like count.
		photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(photo.isFinishing());
		shadowOf(stream).receiveResult(full, Activity.RESULT_CANCELED, null);
		assertTrue(waitFor(() -> "2".equals(text(grid(stream).getChildAt(1), R.id.txt_total_like))));
	}

	@Test
	public void turningTheDeviceKeepsThePhotoAndRescalesTheViews() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		touch(grid(stream).getChildAt(1).findViewById(R.id.photo));
		ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class, shadowOf(stream).getNextStartedActivity()).setup();
		PhotoActivity photo = screen.get();
		turnToLandscape(screen);
		// After the turn the image container still has exactly one child, so the photo view is not
		// added twice.
		assertEquals(1, ((ViewGroup) photo.findViewById(R.id.image)).getChildCount());
		// The views below the photo are scaled for the new width.
		assertEquals(photo.toScaledWidthFloat(14), ((TextView) photo.findViewById(R.id.tvCaption)).getTextSize(), 0.01f);
	}

	/** Two fingers put on the view and spread apart. */
	private static void pinchOut(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, 100));
		// The second finger goes down with pointer index 1 shifted into the action bits by
		// ACTION_POINTER_INDEX_SHIFT.
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
		// The move events widen the gap from 120 to 700 in steps of 20, which gives 30 events,
		// each timed at t plus the current spread.
		for (int spread = 120; spread <= 700; spread += 20) {
			view.dispatchTouchEvent(fingers(t + spread, MotionEvent.ACTION_MOVE, 2, spread));
		}
		// The first finger to lift uses the same index packing, and the last finger's ACTION_UP
		// follows.
		view.dispatchTouchEvent(fingers(t + 800, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 700));
		view.dispatchTouchEvent(fingers(t + 800, MotionEvent.ACTION_UP, 1, 700));
	}

	private static MotionEvent fingers(long time, int action, int count, int spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetrically about x 400. For a spread of 100, finger 0 is at 350
			// and finger 1 at 450, both at y 300.
			coords[i].x = 400 + (i == 0 ? -spread : spread) / 2f;
			coords[i].y = 300;
		}
		// Pointer ids run from 0 with finger tool types, and the event is marked as coming from a
		// touchscreen.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
