package com.melvonix.android.framework.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvonix.android.framework.R;

import java.util.ArrayList;

/**
 * Helpers for building anchored list popups.
 */
public class UIUtils {
    /**
     * This method use to create down points ListPopupWindow
     * @param resources List data source
     * @param context context
     * @param anchorView View to anchor to point to
     * @return ListPopupWindow for down points
     */
    public static ListPopupWindow getListPopUpWindow(@NonNull ArrayList<String> resources, @NonNull Context context,
                                                     @NonNull View anchorView, @LayoutRes int cellLayoutRes) {
        // initialize ListPopupWindow
        ListPopupWindow listPopupWindow = new ListPopupWindow(context);

        // init adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, cellLayoutRes, resources);

        // ArrayAdapter with only a layout id requires that layout's root to be a TextView.
        listPopupWindow.setAdapter(adapter);

        // set anchor view and size
        listPopupWindow.setAnchorView(anchorView);
        // Both dimensions size to the content, not to the anchor view.
        listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // make ListPopupWindow modal. This means user cannot interact
        // with other views when ListPopupWindow is opened.
        listPopupWindow.setModal(true);

        // The window is returned unshown; the caller must call show().
        return listPopupWindow;
    }

    /**
     * A simple pop up listView with default layout
     * @param resources List data source
     * @param context context
     * @param anchorView View to anchor to point to
     * @return ListPopupWindow using the default cell layout
     */
    public static ListPopupWindow getListPopUpWindow(@NonNull ArrayList<String> resources, @NonNull Context context,
                                                     @NonNull View anchorView) {
        // Uses the framework's own simple list cell.
        return getListPopUpWindow(resources, context, anchorView, R.layout.aaf__cell_simple_list_item);
    }
}
