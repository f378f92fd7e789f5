/*
 * Puts the stock ViewPager's two touch entry points inside a catch for IllegalArgumentException. A
 * failing gesture is then logged and reported as unhandled instead of being thrown into the view
 * system.
 */
package com.ixnonor.crafts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The article reader's pager. A plain ViewPager that drops the rare touch event it cannot handle
 * (a pointer index out of range on multi-touch) instead of crashing the app.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on failure means the pager does not take over the gesture, so its
        // children still receive it.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
