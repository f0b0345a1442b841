/*
 * A centred text view that shows one of a set of string values and steps to the next on each
 * click, optionally recolouring the text from a matching colour array. setValues, and setColors if
 * used, must come before setIndex or any click, since both read the arrays directly.
 */
package com.garnera.model;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garnera.iyf.HomeBaseActivity;

public class SettingsProperty extends TextView {

    private String[] values;

    private int[] colors;

    private int index = 0;

    private boolean clickable = false;

    public SettingsProperty(final Context context) {
        super(context);
    }

    public SettingsProperty(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsProperty(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyStyle(final HomeBaseActivity activity) {
        setBackgroundColor(Color.TRANSPARENT);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.toScaledWidthFloat(12));
        setTypeface(activity.storage.getFonts().typeface);
        drawableStateChanged();
        setGravity(Gravity.CENTER);
        // clickable is never set to true here, so every call installs a fresh cycling listener in
        // place of any earlier click listener.
        if(!clickable) {
            setOnClickListener(new CycleClickListener());
        }
    }

    public void setValues(final String[] values) {
        this.values = values;
    }

    public void setColors(final int[] colors) {
        this.colors = colors;
    }

    public void setIndex(final int index) {
        // index must lie inside values, and inside colors when colors is non-empty, or an
        // ArrayIndexOutOfBoundsException follows.
        this.index = index;
        setText(this.values[index]);
        if(colors != null && colors.length != 0) {
            setTextColor(colors[index]);
        }
    }

    public int getIndex() {
        return index;
    }

    // Cycles to the next value on each click, wrapping around to the first.
    private final class CycleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With three values, index 2 wraps to 0; an empty values array throws on the lookup
            // below.
            if(index == values.length-1) {
                index = 0;
            } else {
                index++;
            }
            setText(values[index]);
            if(colors != null && colors.length != 0) {
                setTextColor(colors[index]);
            }
        }
    }
}
