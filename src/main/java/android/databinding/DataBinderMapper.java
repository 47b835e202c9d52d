/*
 * Maps layout resource ids and layout tag strings to binding objects for the layouts listed below,
 * drawn from two resource packages. A caller holding an inflated root view passes its layout id to
 * getDataBinder, which picks the matching binding class and calls its static bind with the view
 * and the binding component. A caller holding only a tag such as "layout/cell_date_0" first turns
 * it into a layout id with getLayoutId. Both lookups cover the same layouts and report no match
 * with null and 0 respectively. No instance state is kept, so calls may come in any order.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
  /**
   * Minimum SDK level, held as a package-visible compile-time constant.
   */
  final static int TARGET_MIN_SDK = 16;

  public DataBinderMapper() {
  }

  /**
   * Returns a binding for a single-root layout; view and bindingComponent are handed unchanged to
   * the chosen bind method.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Switch labels must be distinct constants, so this compiles only while every layout id from
    // both R classes differs from all the others; a clash between the two packages is a build
    // error, not a runtime one.
    switch(layoutId) {
                // Layouts from the framework resource package come first; each case calls the
                // binding class named after its layout, e.g. aaf__cell_country_code goes to
                // AafCellCountryCodeBinding.bind.
                case com.melvonix.android.framework.R.layout.aaf__fragment_country_codes: {
                  return com.melvonix.android.framework.databinding.AafFragmentCountryCodesBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.activity_toolbar_template: {
                  return com.melvonix.android.framework.databinding.ActivityToolbarTemplateBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__activity_country_codes: {
                  return com.melvonix.android.framework.databinding.AafActivityCountryCodesBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.activity_web_view: {
                  return com.melvonix.android.framework.databinding.ActivityWebViewBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__fragment_network_image: {
                  return com.melvonix.android.framework.databinding.AafFragmentNetworkImageBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__fragment_network_photo: {
                  return com.melvonix.android.framework.databinding.AafFragmentNetworkPhotoBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__fragment_network_photo_pager: {
                  return com.melvonix.android.framework.databinding.AafFragmentNetworkPhotoPagerBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__fragment_network_video: {
                  return com.melvonix.android.framework.databinding.AafFragmentNetworkVideoBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__fragment_web_view: {
                  return com.melvonix.android.framework.databinding.AafFragmentWebViewBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__cell_country_code: {
                  return com.melvonix.android.framework.databinding.AafCellCountryCodeBinding.bind(view, bindingComponent);
                }
                case com.melvonix.android.framework.R.layout.aaf__cell_search_placeholder: {
                  return com.melvonix.android.framework.databinding.AafCellSearchPlaceholderBinding.bind(view, bindingComponent);
                }
                // From here the cases use the application's own resource package, with the same
                // one-case-per-layout rule.
                case com.melvonix.salam.R.layout.cell_mosque: {
                  return com.melvonix.salam.databinding.CellMosqueBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.fragment_calendar_month: {
                  return com.melvonix.salam.databinding.FragmentCalendarMonthBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.cell_islamic_event: {
                  return com.melvonix.salam.databinding.CellIslamicEventBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.fragment_mosque_finder: {
                  return com.melvonix.salam.databinding.FragmentMosqueFinderBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.cell_date: {
                  return com.melvonix.salam.databinding.CellDateBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.fragment_calendar: {
                  return com.melvonix.salam.databinding.FragmentCalendarBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.fragment_solat: {
                  return com.melvonix.salam.databinding.FragmentSolatBinding.bind(view, bindingComponent);
                }
                case com.melvonix.salam.R.layout.cell_info_window: {
                  return com.melvonix.salam.databinding.CellInfoWindowBinding.bind(view, bindingComponent);
                }
    }
    // Any id not listed, including the 0 returned by a failed getLayoutId, falls through to null,
    // so callers must check the result before using it.
    return null;
  }

  /**
   * The overload for layouts with several root views maps nothing: it returns null for every
   * layoutId and never reads the views or the component.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }

  /**
   * Resolves a tag of the form "layout/<name>_0", the form of every string below, to that layout's
   * id; the switch on hashCode narrows to one candidate and the equals check confirms it.
   */
  int getLayoutId(String tag) {
    // A null tag is treated like an unknown one and yields 0 instead of failing inside hashCode.
    if (tag == null) {
      return 0;
    }
    // Each case label below is the String.hashCode of the exact tag compared inside that case.
    final int code = tag.hashCode();
    switch(code) {
                  // Different strings can share a hash, so the label alone is not proof: a tag
                  // with this hash that fails equals breaks out of the switch and ends at the
                  // final return 0.
                  case 444860653: {
                    if (tag.equals("layout/aaf__fragment_network_video_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_network_video;
                    }
                    break;
                  }
                  case 876303676: {
                    if (tag.equals("layout/cell_islamic_event_0")) {
                      return com.melvonix.salam.R.layout.cell_islamic_event;
                    }
                    break;
                  }
                  case 1385033468: {
                    if (tag.equals("layout/fragment_mosque_finder_0")) {
                      return com.melvonix.salam.R.layout.fragment_mosque_finder;
                    }
                    break;
                  }
                  case -891045478: {
                    if (tag.equals("layout/fragment_calendar_month_0")) {
                      return com.melvonix.salam.R.layout.fragment_calendar_month;
                    }
                    break;
                  }
                  case -830537585: {
                    if (tag.equals("layout/aaf__fragment_web_view_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_web_view;
                    }
                    break;
                  }
                  case 935511562: {
                    if (tag.equals("layout/fragment_solat_0")) {
                      return com.melvonix.salam.R.layout.fragment_solat;
                    }
                    break;
                  }
                  case 1322279016: {
                    if (tag.equals("layout/aaf__fragment_network_photo_pager_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_network_photo_pager;
                    }
                    break;
                  }
                  case 1550397017: {
                    if (tag.equals("layout/fragment_calendar_0")) {
                      return com.melvonix.salam.R.layout.fragment_calendar;
                    }
                    break;
                  }
                  case 719133315: {
                    if (tag.equals("layout/aaf__cell_country_code_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__cell_country_code;
                    }
                    break;
                  }
                  case -603217692: {
                    if (tag.equals("layout/aaf__fragment_network_photo_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_network_photo;
                    }
                    break;
                  }
                  case -614409408: {
                    if (tag.equals("layout/aaf__fragment_country_codes_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_country_codes;
                    }
                    break;
                  }
                  case 697109804: {
                    if (tag.equals("layout/activity_web_view_0")) {
                      return com.melvonix.android.framework.R.layout.activity_web_view;
                    }
                    break;
                  }
                  case 1904010701: {
                    if (tag.equals("layout/aaf__fragment_network_image_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__fragment_network_image;
                    }
                    break;
                  }
                  case -21666054: {
                    if (tag.equals("layout/cell_info_window_0")) {
                      return com.melvonix.salam.R.layout.cell_info_window;
                    }
                    break;
                  }
                  case 1312380602: {
                    if (tag.equals("layout/activity_toolbar_template_0")) {
                      return com.melvonix.android.framework.R.layout.activity_toolbar_template;
                    }
                    break;
                  }
                  case -1667804055: {
                    if (tag.equals("layout/aaf__cell_search_placeholder_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__cell_search_placeholder;
                    }
                    break;
                  }
                  case -281184807: {
                    if (tag.equals("layout/cell_mosque_0")) {
                      return com.melvonix.salam.R.layout.cell_mosque;
                    }
                    break;
                  }
                  case 900107775: {
                    if (tag.equals("layout/aaf__activity_country_codes_0")) {
                      return com.melvonix.android.framework.R.layout.aaf__activity_country_codes;
                    }
                    break;
                  }
                  case 1883320823: {
                    if (tag.equals("layout/cell_date_0")) {
                      return com.melvonix.salam.R.layout.cell_date;
                    }
                    break;
                  }
    }
    // 0 is not a valid Android resource id, so passing this result on to getDataBinder gives null.
    return 0;
  }

  /**
   * Turns a binding id into its name by indexing the lookup array; with the single entry, id 0
   * gives "_all" while 1 or -1 gives null.
   */
  String convertBrIdToString(int id) {
    // The bounds check turns out-of-range ids into null instead of an
    // ArrayIndexOutOfBoundsException.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * Static nested holder: Java initializes it, and builds the array, on the first call to
   * convertBrIdToString rather than when DataBinderMapper loads.
   */
  private static class InnerBrLookup {
    /**
     * Index i holds the name of id i, so valid ids run from 0 to length - 1.
     */
    static String[] sKeys = new String[]{
      "_all"};
  }
}
