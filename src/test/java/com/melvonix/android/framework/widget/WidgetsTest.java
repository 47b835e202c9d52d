/*
 * Robolectric tests that render the framework's custom widgets with native graphics and read back
 * pixels or sizes. The draw helper measures a view at an exact size, lays it out and draws it into
 * a bitmap. Attributes are supplied through built AttributeSets, just as layout XML would supply
 * them. The network image views load pictures from a local server, and the tests poll until each
 * load has finished.
 */
package com.melvonix.android.framework.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.android.framework.LocalServer;
import com.melvonix.android.framework.R;
import com.melvonix.android.framework.volley.BaseNetworkImageView;
import com.melvonix.android.framework.volley.ResizeableNetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

  private final Activity activity = Robolectric.setupActivity(Activity.class);

  /**
   * Both measure specs are EXACTLY, so the view takes exactly the given size. Layout must run
   * before draw so that the view has bounds to paint.
   */
  private static Bitmap draw(View view, int width, int height) {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test public void gradientRangeBarReadsTrackColorAndLevelCount() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.trackBackgroundColor, "#FF0000FF")
        .addAttribute(R.attr.count, "4")
        .build();
    GradientRangeBar bar = new GradientRangeBar(activity, attrs);
    // With only bit 0 set, the gradient lands in the rightmost of the four 100-pixel slots, so bit
    // 0 maps to the last level.
    bar.setLevelBitmask(0x0001);

    Bitmap bitmap = draw(bar, 400, 40);
    assertEquals(4, bar.getLevelsCount());
    // The last of four levels, 300..400, carries the gradient; the rest is the blue track.
    assertEquals(Color.BLUE, bitmap.getPixel(200, 20));
    assertNotEquals(Color.BLUE, bitmap.getPixel(350, 20));

    // A new track colour asks for a redraw.
    shadowOf(bar).clearWasInvalidated();
    bar.setBackgroundColor(Color.RED);
    assertTrue(shadowOf(bar).wasInvalidated());
  }

  @Test public void gridLayoutFillsRowsOfColumnCountAndPadsTheLast() {
    GridLayout grid = new GridLayout(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.columnCount, "3").build());
    List<View> cells = new ArrayList<>();
    for (int i = 0; i < 7; i++) cells.add(new View(activity));
    // Seven cells make ceil(7 / 3) = 3 rows, each a LinearLayout. The last row holds one real cell
    // and two placeholders, which makes three children.
    grid.setItemViews(cells);

    assertEquals(3, grid.getChildCount());
    assertEquals(3, ((LinearLayout) grid.getChildAt(2)).getChildCount());
    assertSame(cells.get(4), grid.getGridItemAt(4));
    // Index 8 is a placeholder, which is invisible rather than gone.
    assertEquals(View.INVISIBLE, grid.getGridItemAt(8).getVisibility());
  }

  @Test public void gridLayoutsLastRowIsAsHighAsTheOthersInATallParent() {
    GridLayout grid = new GridLayout(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.columnCount, "3").build());
    List<View> cells = new ArrayList<>();
    for (int i = 0; i < 7; i++) {
      TextView cell = new TextView(activity);
      cell.setText("Item " + i);
      cells.add(cell);
    }
    grid.setItemViews(cells);
    // An UNSPECIFIED height lets the grid report the height its rows need, as a baseline.
    grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int unboundedHeight = grid.getMeasuredHeight();

    LinearLayout tall = new LinearLayout(activity);
    tall.setOrientation(LinearLayout.VERTICAL);
    tall.addView(grid);
    draw(tall, 300, 1000);
    // In a 1000-pixel parent, the grid keeps that natural height instead of stretching. The last
    // row matches the first in height.
    assertEquals(unboundedHeight, grid.getMeasuredHeight());
    assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(2).getHeight());
  }

  @Test public void resizeableNetworkImageViewTakesItsPicturesRatioInAColumn() {
    LocalServer.start();
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    // The column is 300 pixels wide, so the image's width is fixed at 300.
    activity.setContentView(column, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
    AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@+id/image")
        .addAttribute(android.R.attr.layout_width, "match_parent")
        .addAttribute(android.R.attr.layout_height, "wrap_content").build();
    ResizeableNetworkImageView image = new ResizeableNetworkImageView(activity, attrs);
    column.addView(image, column.generateLayoutParams(attrs));
    image.setImageUrlWithDefault(LocalServer.BASE_URL + "/images/resizeable.png", activity, 0);

    // Until the picture arrives the view holds an empty drawable of no size.
    LocalServer.await(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0
        && !image.isLayoutRequested());
    // The replacement server's pictures are 256x256.
    assertEquals(300 + "x" + 300 * image.getDrawable().getIntrinsicHeight() / image.getDrawable().getIntrinsicWidth(),
        image.getMeasuredWidth() + "x" + image.getMeasuredHeight());

    // Built in code, it fits the picture's ratio into the space it is given.
    ShapeDrawable wide = new ShapeDrawable();
    wide.setIntrinsicWidth(200);
    wide.setIntrinsicHeight(100);
    ResizeableNetworkImageView inCode = new ResizeableNetworkImageView(activity);
    inCode.setImageDrawable(wide);
    inCode.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
    // A 200 by 100 drawable in 300 pixels of width gives 300 by 300 * 100 / 200 = 150.
    assertEquals("300x150", inCode.getMeasuredWidth() + "x" + inCode.getMeasuredHeight());
  }

  @Test public void networkImageViewKeepsALocalPictureSetWhileItsUrlLoads() {
    LocalServer.start();
    String url = LocalServer.BASE_URL + "/images/local-picture.png";
    BaseNetworkImageView local = new BaseNetworkImageView(activity);
    BaseNetworkImageView other = new BaseNetworkImageView(activity);
    for (BaseNetworkImageView view : new BaseNetworkImageView[] {local, other}) {
      // Each view is given a size before its URL is set.
      view.layout(0, 0, 100, 100);
      view.setImageUrlWithDefault(url, activity, 0);
    }
    ColorDrawable green = new ColorDrawable(Color.GREEN);
    // The green drawable replaces the picture that was loading for this view.
    local.setLocalDrawable(green);
    draw(local, 100, 100);

    // The other view's answer comes with the one the local picture replaced.
    LocalServer.await(() -> ((BitmapDrawable) other.getDrawable()).getBitmap() != null);
    // The local drawable survives the URL load, which finishes for the other view.
    assertSame(green, local.getDrawable());
  }

  @Test public void roundedFrameLayoutDrawsItsBorderAndRoundsItsCorners() {
    RoundedFrameLayout layout = new RoundedFrameLayout(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.cornerRadius, "30px")
        .addAttribute(R.attr.borderWidth, "4px")
        .addAttribute(R.attr.borderColor, "#FFFF0000")
        .build());

    Bitmap bitmap = draw(layout, 100, 100);
    // The 4-pixel red border is drawn at the left edge.
    assertEquals(Color.RED, bitmap.getPixel(4, 50));
    // Pixel (5, 5) lies outside the 30-pixel corner curve, so it is left transparent.
    assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
    // The layout has no background and no children, so its centre stays transparent.
    assertEquals(0, Color.alpha(bitmap.getPixel(50, 50)));
  }
}
