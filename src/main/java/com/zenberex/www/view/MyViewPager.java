/*
 * Wraps ViewPager's two touch entry points behind one flag, which starts on.
 */
package com.zenberex.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose finger swiping can be turned off; setCurrentItem still changes pages.
 */
public class MyViewPager extends ViewPager {

    private boolean slide = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With slide false the pager neither claims touches from its children nor handles its own.
        // Short-circuiting keeps super from seeing the event, so no drag begins.
        return slide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slide && super.onTouchEvent(ev);
    }
}
