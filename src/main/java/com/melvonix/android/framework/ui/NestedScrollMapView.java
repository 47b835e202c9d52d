package com.melvonix.android.framework.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/**
 * A {@link MapView} that keeps its parent from intercepting touch events while the map is touched.
 *
 * @see MapView
 */
public class NestedScrollMapView extends MapView {

    /**
     * When null, the direct parent receives the disallow requests.
     */
    private ViewParent mViewParent = null;

    /**
     * Instantiates a new NestedScrollMapView
     *
     * @param context the context
     */
    public NestedScrollMapView(Context context) {
        super(context);
    }

    /**
     * Sets the parent view that should be kept from intercepting touch events. When null, the
     * direct parent is used.
     *
     * @param viewParent the parent view
     */
    public void setViewParent(@Nullable ViewParent viewParent) {
        mViewParent = viewParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stop the parent from taking the gesture once the finger lands on the map, so
                // panning the map does not scroll the container.
                if (mViewParent == null) getParent().requestDisallowInterceptTouchEvent(true);
                else mViewParent.requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_UP:
                // Let the parent intercept again when the finger lifts.
                if (mViewParent == null) getParent().requestDisallowInterceptTouchEvent(false);
                else mViewParent.requestDisallowInterceptTouchEvent(false);

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
