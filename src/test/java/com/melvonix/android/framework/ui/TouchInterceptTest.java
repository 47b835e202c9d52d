package com.melvonix.android.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchInterceptTest {

  private final Activity activity = Robolectric.setupActivity(Activity.class);

  private static MotionEvent touch(int action, float x, float y) {
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  @Test public void swipeRefreshLetsHorizontalSwipesThroughButTakesVerticalPulls() {
    HorizontalInterceptSwipeRefreshLayout layout = new HorizontalInterceptSwipeRefreshLayout(activity);
    layout.addView(new View(activity));
    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

    layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    assertFalse(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 3 * slop, 100)));

    layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    assertTrue(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100 + 3 * slop)));
  }

  static class Parent extends FrameLayout {
    Boolean disallowed;

    Parent(Context context) { super(context); }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
      disallowed = disallow;
    }
  }

  @Test public void mapKeepsItsScrollingParentOffWhileTouched() {
    Parent parent = new Parent(activity);
    NestedScrollMapView map = new NestedScrollMapView(activity);
    parent.addView(map);

    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    assertEquals(true, parent.disallowed);
    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    assertEquals(false, parent.disallowed);

    Parent scrollView = new Parent(activity);
    map.setViewParent(scrollView);
    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    assertEquals(true, scrollView.disallowed);
  }
}
