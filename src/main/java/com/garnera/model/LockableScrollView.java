/*
 * A horizontal scroll view whose scrolling can be switched off; when off it refuses touch gestures
 * itself and never intercepts them from its children.
 */
package com.garnera.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableScrollView extends HorizontalScrollView{

    private boolean scrollingEnabled = true;

    public LockableScrollView(final Context context) {
        super(context);
        setScrollingEnabled(true);
    }

    public LockableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScrollingEnabled(true);
    }

    public LockableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScrollingEnabled(true);
    }

    public void setScrollingEnabled(final boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When disabled it returns false for the down event, declining the gesture so
                // Android sends it no further events of that gesture; when enabled, the base class
                // handles it.
                return this.scrollingEnabled ? super.onTouchEvent(event) : scrollingEnabled;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning false while locked leaves touches with the child views instead of taking them
        // for scrolling.
        return this.scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
