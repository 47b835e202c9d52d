/*
 * Checks, under Robolectric, how the generated data-binding mapper behaves. Each listed layout
 * should bind through the tag on its root view to a class named after the layout's resource name.
 * Binding a root a second time should return the same object, and every public field should be
 * filled. The mapper should answer 0 or null for tags, layouts and BR ids it does not know.
 */
package android.databinding;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.melvonix.salam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperTest {

  /**
   * Every layout here is inflated and bound in the first test, so each must have a generated
   * binding class.
   */
  private static final int[] LAYOUTS = {
      R.layout.aaf__fragment_country_codes, R.layout.activity_toolbar_template,
      R.layout.aaf__activity_country_codes, R.layout.activity_web_view,
      R.layout.aaf__fragment_network_image, R.layout.aaf__fragment_network_photo,
      R.layout.aaf__fragment_network_photo_pager, R.layout.aaf__fragment_network_video,
      R.layout.aaf__fragment_web_view, R.layout.aaf__cell_country_code,
      R.layout.aaf__cell_search_placeholder, R.layout.cell_mosque, R.layout.fragment_calendar_month,
      R.layout.cell_islamic_event, R.layout.fragment_mosque_finder, R.layout.cell_date,
      R.layout.fragment_calendar, R.layout.fragment_solat, R.layout.cell_info_window};

  /**
   * Layouts are inflated with the app theme applied over the test application.
   */
  private final Context context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

  /** "aaf__cell_date" gives "AafCellDateBinding". */
  private static String bindingName(String layout) {
    // Splits on runs of underscores, so "cell_info_window" gives cell, info and window, and
    // becomes "CellInfoWindowBinding". The double underscore in "aaf__cell_date" splits the same
    // way as a single one. A name starting with an underscore yields an empty first word, and
    // charAt(0) throws StringIndexOutOfBoundsException on it.
    StringBuilder name = new StringBuilder();
    for (String word : layout.split("_+")) {
      name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return name.append("Binding").toString();
  }

  @Test public void everyLayoutBindsByItsRootTagWithAllItsViews() throws IllegalAccessException {
    for (int layout : LAYOUTS) {
      // The parent only supplies layout params and attachToRoot is false, so root is the layout's
      // own top view, which bind recognises by its tag.
      View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
      ViewDataBinding binding = DataBindingUtil.bind(root);

      String name = context.getResources().getResourceEntryName(layout);
      // The layout's name is the message, so a failure shows which layout broke.
      assertEquals(name, bindingName(name), binding.getClass().getSimpleName());
      assertSame(root, binding.getRoot());
      // A root that is already bound must give back its existing binding, not a new one.
      assertSame(binding, DataBindingUtil.bind(root));
      // getFields lists public fields, inherited ones included, and each must hold a value after
      // binding.
      for (Field field : binding.getClass().getFields()) {
        // Robolectric adds a field of its own to every class it loads.
        if (!field.getName().startsWith("__")) assertNotNull(name + "." + field.getName(), field.get(binding));
      }
    }
  }

  @Test public void inflateBindsByLayoutIdAndOtherViewsHaveNoBinding() {
    ViewGroup parent = new FrameLayout(context);
    ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cell_date, parent, false);
    assertEquals("CellDateBinding", binding.getClass().getSimpleName());

    DataBinderMapper mapper = new DataBinderMapper();
    // Only the "_0" suffix of a layout tag maps to the layout id; another suffix, or null, gives
    // 0.
    assertEquals(R.layout.cell_mosque, mapper.getLayoutId("layout/cell_mosque_0"));
    assertEquals(0, mapper.getLayoutId("layout/cell_mosque_1"));
    assertEquals(0, mapper.getLayoutId(null));
    // A layout with no generated binding gets null rather than an exception.
    assertNull(mapper.getDataBinder(null, parent, R.layout.aaf__cell_simple_list_item));
    // BR id 0 is the "_all" name, and the test expects no name for id 1.
    assertEquals("_all", DataBindingUtil.convertBrIdToString(0));
    assertNull(DataBindingUtil.convertBrIdToString(1));
  }
}
