/*
 * Robolectric tests drive the library's dialogs and touch-handling layouts on a plain
 * FragmentActivity. Each dialog test builds a fragment with test items, shows it through the show
 * helper, taps a row, and checks what reached its listener. The layout tests feed synthetic
 * MotionEvents straight into onInterceptTouchEvent. They then check either the return value or the
 * disallow flag that a stub parent records.
 */
package com.melvonix.android.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvonix.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndLayoutsTest {

  /**
   * JUnit makes a new instance of the class for each test, so every test gets its own set-up
   * activity.
   */
  private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

  /**
   * Idling before the show drains work queued by activity setup. Idling after it runs the
   * committed fragment transaction, so getDialog returns the created dialog rather than null.
   */
  private AlertDialog show(DialogFragment dialog) {
    shadowOf(Looper.getMainLooper()).idle();
    dialog.show(activity.getSupportFragmentManager(), "dialog");
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) dialog.getDialog();
  }

  /**
   * One class implements both item interfaces, so the same items can feed the grid and the list
   * dialogs. The title resource id is returned by both title getters, and getDrawableRes supplies
   * no drawable.
   */
  static class Item implements GridDialogFragment.GridDialogItem, ListDialogFragment.DialogListItem {
    final int title;
    Item(int title) { this.title = title; }
    @Override public Integer getTitleRes() { return title; }
    @Override public Integer getDrawableRes() { return null; }
    @Override public int getTitleResource() { return title; }
    @Override public String getNameIdentifier() { return "item" + title; }
    @Override public int getTextColorResource() { return R.color.colorPrimary; }
  }

  @Test public void gridDialogReportsTheTappedCell() {
    // A one-element array lets the lambda store a result, because locals captured by a lambda must
    // be effectively final.
    final Object[] picked = new Object[1];
    Item camera = new Item(R.string.apt__photo_source_camera);
    Item gallery = new Item(R.string.apt__photo_source_gallery);
    GridDialogFragment dialog = GridDialogFragment.Companion.newInstance(null);
    dialog.listener = item -> picked[0] = item;
    dialog.setDialogItemDataset(new ArrayList<>(Arrays.asList(camera, gallery)));

    ListView list = show(dialog).getListView();
    // The grid lives inside the dialog's first list row, so that row is built through the adapter
    // to reach its RecyclerView.
    ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
    RecyclerView grid = row.findViewById(R.id.bottomSheetRecyclerView);
    // A RecyclerView creates no child views until it is measured and laid out. The width is
    // exactly 900 px, and a spec of 0 means UNSPECIFIED height.
    grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0);
    grid.layout(0, 0, 900, 300);

    // Child 1 is the second item, gallery, whose string resource displays as "Gallery".
    View secondCell = grid.getChildAt(1);
    assertEquals("Gallery", ((TextView) secondCell.findViewById(R.id.gridItemTextView)).getText().toString());
    secondCell.performClick();
    assertSame(gallery, picked[0]);
  }

  @Test public void listDialogReportsTheSelectedRowAndNotCancel() {
    final List<Object> picked = new ArrayList<>();
    Item camera = new Item(R.string.apt__photo_source_camera);
    ListDialogFragment dialog = ListDialogFragment.Companion.newInstance("Choose");
    dialog.setDataSource(new ArrayList<>(Arrays.asList(camera, new Item(R.string.apt__photo_source_gallery))),
        picked::add);

    AlertDialog alert = show(dialog);
    // Two items give three rows, so index 2 is an extra row beyond the items; clicking it must
    // leave the listener uncalled.
    assertEquals(3, alert.getListView().getAdapter().getCount());
    shadowOf(alert).clickOnItem(2);
    assertEquals(0, picked.size());

    // The same fragment is shown again for a second click. Row 0 reports the camera item object
    // itself, so exactly one entry is recorded in all.
    shadowOf(show(dialog)).clickOnItem(0);
    assertEquals(Arrays.asList(camera), picked);
  }

  /**
   * A caller-defined photo source with one constant, titled by a string resource, that is appended
   * after the built-in sources.
   */
  enum Custom implements PhotoSourceDialog.PhotoSourceType {
    FILES;
    @Override public int getTitleResource() { return R.string.aaf__search; }
  }

  @Test public void photoSourceDialogListsDefaultsThenCustomsAndReportsNullForCancel() {
    final List<PhotoSourceDialog.PhotoSourceType> picked = new ArrayList<>();
    List<PhotoSourceDialog.PhotoSourceType> customs = new ArrayList<>(Arrays.asList(Custom.FILES));
    PhotoSourceDialog dialog = PhotoSourceDialog.newInstance(R.string.aapt_action_select_action, customs);
    dialog.setOnSelectPhotoSourceListener(picked::add);

    AlertDialog alert = show(dialog);
    ListView list = alert.getListView();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
    }
    // Rows run in this order: the two default sources, then each custom source, then a cancel row.
    assertEquals("Camera|Gallery|Search|Cancel|", rows.toString());

    // Index 2 is the custom FILES entry and index 3 is cancel, which reports null, so the list
    // ends as [FILES, null].
    shadowOf(alert).clickOnItem(2);
    shadowOf(show(dialog)).clickOnItem(3);
    assertEquals(Arrays.asList(Custom.FILES, null), picked);
  }

  private static MotionEvent touch(int action, float x, float y) {
    // Down time, event time and meta state are all 0; only action and position matter to the
    // layouts under test.
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  @Test public void swipeRefreshLetsHorizontalSwipesThroughButTakesVerticalPulls() {
    HorizontalInterceptSwipeRefreshLayout layout = new HorizontalInterceptSwipeRefreshLayout(activity);
    layout.addView(new View(activity));
    // Moving 3 × slop along one axis and 0 along the other clearly passes the touch slop in that
    // direction alone.
    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

    // Each gesture starts with ACTION_DOWN so the layout records a start point; the result of the
    // DOWN itself is not checked.
    layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    assertFalse(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 3 * slop, 100)));

    layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
    assertTrue(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100 + 3 * slop)));
  }

  /**
   * Records the last value passed to requestDisallowInterceptTouchEvent without calling super. A
   * null Boolean means the method was never called.
   */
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

    // A DOWN sets disallow to true on the map's own parent, and an UP clears it back to false.
    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    assertEquals(true, parent.disallowed);
    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    assertEquals(false, parent.disallowed);

    Parent scrollView = new Parent(activity);
    // After setViewParent, disallow requests go to the given view instead of the map's own parent.
    map.setViewParent(scrollView);
    map.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    assertEquals(true, scrollView.disallowed);
  }
}
