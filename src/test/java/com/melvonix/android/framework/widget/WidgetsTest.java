package com.melvonix.android.framework.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvonix.android.framework.R;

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
    bar.setLevelBitmask(0x0001);

    Bitmap bitmap = draw(bar, 400, 40);
    assertEquals(4, bar.getLevelsCount());
    // The last of four levels, 300..400, carries the gradient; the rest is the blue track.
    assertEquals(Color.BLUE, bitmap.getPixel(200, 20));
    assertNotEquals(Color.BLUE, bitmap.getPixel(350, 20));
  }

  @Test public void gridLayoutFillsRowsOfColumnCountAndPadsTheLast() {
    GridLayout grid = new GridLayout(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.columnCount, "3").build());
    List<View> cells = new ArrayList<>();
    for (int i = 0; i < 7; i++) cells.add(new View(activity));
    grid.setItemViews(cells);

    assertEquals(3, grid.getChildCount());
    assertEquals(3, ((LinearLayout) grid.getChildAt(2)).getChildCount());
    assertSame(cells.get(4), grid.getGridItemAt(4));
    assertEquals(View.INVISIBLE, grid.getGridItemAt(8).getVisibility());
  }

  @Test public void roundedFrameLayoutDrawsItsBorderAndRoundsItsCorners() {
    RoundedFrameLayout layout = new RoundedFrameLayout(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.cornerRadius, "30px")
        .addAttribute(R.attr.borderWidth, "4px")
        .addAttribute(R.attr.borderColor, "#FFFF0000")
        .build());

    Bitmap bitmap = draw(layout, 100, 100);
    assertEquals(Color.RED, bitmap.getPixel(4, 50));
    assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));
    assertEquals(0, Color.alpha(bitmap.getPixel(50, 50)));
  }
}
