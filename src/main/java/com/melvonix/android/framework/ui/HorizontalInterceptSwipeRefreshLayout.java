package com.melvonix.android.framework.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A {@link SwipeRefreshLayout} that stops intercepting touch events once the horizontal movement
 * exceeds the touch slop, so horizontally scrolling children such as a ViewPager keep receiving
 * them.
 */
public class HorizontalInterceptSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mStartPoint;

    private int mTouchSlop;

    /**
     * Instantiates a new Horizontal intercept swipe refresh layout.
     *
     * @param context the context
     */
    public HorizontalInterceptSwipeRefreshLayout(Context context) {
        super(context);

        // Scaled slop is in pixels, the same unit as MotionEvent.getX().
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Instantiates a new Horizontal intercept swipe refresh layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public HorizontalInterceptSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the gesture started horizontally, so each later move can be
                // measured against it.
                mStartPoint = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float endPoint = ev.getX();
                float swipeMagnitude = Math.abs(endPoint - mStartPoint);

                // Once the finger has moved sideways by more than the touch slop, the gesture is
                // left to the child. Smaller or vertical moves still go to the superclass, so
                // pull-to-refresh keeps working.
                if (swipeMagnitude > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
