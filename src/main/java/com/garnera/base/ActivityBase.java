/*
 * Builds one frame that holds a menu layer under a content layer, both inflated in onCreate from
 * ids set earlier, and moves the content layer with a translation animation. menuShown records the
 * requested state. Open and close both cancel any running slide first, so the latest call wins.
 * Duration and side are read at each slide, so they can change between slides. When a layout id
 * was never set, its layer stays null and opening and closing do nothing.
 */
package com.garnera.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sliding-menu activity. Subclasses hand over the menu layout and their content layout before
 * super.onCreate; the menu layer is laid behind the content layer, and opening the menu slides the
 * content layer aside so the menu shows. Touches on the content layer that no view inside it takes
 * go to {@link #onTouch(View, MotionEvent)}, where screens detect their menu swipes; screens that
 * keep it hand them to the activity's onTouchEvent.
 */
public class ActivityBase extends FragmentActivity implements View.OnTouchListener {
	/**
	 * Menu on the right: the content slides to the left.
	 */
	public static final int MENU_RIGHT=1;
	/**
	 * Menu on the left: the content slides to the right.
	 */
	public static final int MENU_LEFT=2;

	private int menuLayoutId=0;
	private int contentLayoutId=0;
	private long slideDuration=0;
	/**
	 * Any value other than MENU_RIGHT slides the content to the right.
	 */
	private int menuMode=MENU_LEFT;
	private View menuLayer=null;
	private View contentLayer=null;
	private boolean menuShown=false;

	/**
	 * Sets the menu layout and the content layout; onCreate puts them in place.
	 * @param menuLayoutId
	 * @param contentLayoutId
	 */
	public void setLayouts(int menuLayoutId,int contentLayoutId) {
		this.menuLayoutId=menuLayoutId;
		this.contentLayoutId=contentLayoutId;
	}
	/**
	 * Duration of the slide in milliseconds; read at every slide.
	 * @param ms
	 */
	public void setSlideDuration(long ms) {
		this.slideDuration=ms;
	}
	/**
	 * Side of the menu, {@link #MENU_LEFT} or {@link #MENU_RIGHT}; read at every slide.
	 * @param mode
	 */
	public void setMenuMode(int mode) {
		this.menuMode=mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layers share one frame: the menu first, so the content is drawn over it.
		FrameLayout root=new FrameLayout(this);
		if(menuLayoutId!=0) {
			// The layer is inflated against root without attaching, so its layout parameters come
			// from the frame; addView then places it.
			menuLayer=getLayoutInflater().inflate(menuLayoutId, root, false);
			// The menu layer stays invisible until the menu opens, so it neither draws nor takes
			// touches while covered.
			menuLayer.setVisibility(View.INVISIBLE);
			root.addView(menuLayer);
		}
		if(contentLayoutId!=0) {
			contentLayer=getLayoutInflater().inflate(contentLayoutId, root, false);
			// Clickable, so a touch that starts on it keeps coming to onTouch until it ends.
			contentLayer.setClickable(true);
			contentLayer.setOnTouchListener(this);
			root.addView(contentLayer);
		}
		setContentView(root);
	}

	/**
	 * Touches on the content layer go on to the activity's onTouchEvent, which the clickable layer
	 * would otherwise keep from it.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event) {
		return onTouchEvent(event);
	}

	/**
	 * Slides the content layer open when the menu is closed, and shut when it is open.
	 */
	public void toggleSlidingMenu() {
		if(menuShown) {
			closeSlidingMenu();
		} else {
			openSlidingMenu();
		}
	}

	private void openSlidingMenu() {
		if(contentLayer==null || menuLayer==null) {
			return;
		}
		menuShown=true;
		menuLayer.setVisibility(View.VISIBLE);
		// The content keeps a fifth of its width on screen.
		float offset=contentLayer.getWidth()*4f/5f;
		// Cancelling stops a close that is still running; if that close's end callback then runs,
		// menuShown is already true and the menu stays visible.
		contentLayer.animate().cancel();
		// The listener is cleared because the animator keeps the last one set, and the close
		// listener would otherwise run at the end of this open. A width of 1080 gives an offset of
		// 864, to the right for MENU_LEFT and to the left for MENU_RIGHT. Before the layer is laid
		// out its width is 0, so it does not move.
		contentLayer.animate().setListener(null).setDuration(slideDuration)
			.translationX(menuMode==MENU_RIGHT?-offset:offset).start();
	}

	/**
	 * Slides the content layer back over the menu; does nothing more when it is already shut.
	 */
	public void closeSlidingMenu() {
		if(contentLayer==null || menuLayer==null) {
			return;
		}
		// menuShown is set first, so if an open comes before this slide ends, the end callback
		// skips hiding the menu.
		menuShown=false;
		contentLayer.animate().cancel();
		contentLayer.animate().setDuration(slideDuration).translationX(0f)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if(!menuShown) {
						// The menu is hidden only once the content covers it fully again.
						menuLayer.setVisibility(View.INVISIBLE);
					}
				}
			}).start();
	}
}
