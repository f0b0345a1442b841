/*
 * A vertical scroll view, used for a menu, whose scrolling can be turned off; while off it neither
 * claims touch gestures nor steals them from child views.
 */
package com.garnera.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MenuScrollView extends ScrollView{

    private boolean menuScrollingEnabled = true;

    public MenuScrollView(final Context context) {
        super(context);
        setMenuScrollingEnabled(true);
    }

    public MenuScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setMenuScrollingEnabled(true);
    }

    public MenuScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setMenuScrollingEnabled(true);
    }

    public void setMenuScrollingEnabled(final boolean menuScrollingEnabled) {
        this.menuScrollingEnabled = menuScrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When disabled the down event returns false, so this view drops out of the
                // gesture and gets none of its later events; when enabled, ScrollView handles it
                // as usual.
                return this.menuScrollingEnabled ? super.onTouchEvent(event) : menuScrollingEnabled;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While locked, children always receive the touches, so taps inside the menu still work.
        return this.menuScrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
