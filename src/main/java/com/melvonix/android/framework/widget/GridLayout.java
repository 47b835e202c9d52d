/*
 * Lays out item views in a grid, holding one horizontal LinearLayout per row inside this vertical
 * LinearLayout. addView puts each item in the row given by the current item count divided by
 * mColumnCount and creates that row when needed. getGridItemAt uses the same index arithmetic to
 * find an item again. Every direct child is assumed to be a row.
 */
package com.melvonix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvonix.android.framework.R;

import java.util.List;

public class GridLayout extends LinearLayout {

    private int mColumnCount = 1;

    public GridLayout(Context context) {
        super(context);
        setup();
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridLayout, 0, 0);
        try {
            mColumnCount = a.getInteger(R.styleable.GridLayout_columnCount, 1);
        } finally {
            a.recycle();
        }

        setup();
    }

    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private LinearLayout addRowLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // super.addView skips the overridden addView, which would otherwise treat the row as an
        // item.
        super.addView(linearLayout);

        return linearLayout;
    }

    private LinearLayout getRowLayout(int row) {
        // Returns null when row is at or beyond the number of rows.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == row) {
                return (LinearLayout) getChildAt(i);
            }
        }

        return null;
    }

    public void setItemViews(List<View> views) {
        removeAllViews();

        for (View view : views) {
            addView(view);
        }

        // Invisible fillers pad the last row so weighted items keep equal widths; 5 views in 3
        // columns gives 5%3=2, so 1 filler is added.
        if (views.size() % mColumnCount != 0) {
            int additionalFillerItems = mColumnCount - views.size() % mColumnCount;
            for (int i = 0; i < additionalFillerItems; i++) {
                View view = new View(getContext());
                addView(view);
                // Set after addView because addView replaces the child's layout params.
                view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                view.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void addView(View child) {
        // Any params the child had are replaced; weight 1 shares the row width equally among its
        // items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        child.setLayoutParams(params);

        int currentChildCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout rowLayout = (LinearLayout) getChildAt(i);
            currentChildCount += rowLayout.getChildCount();
        }

        int positionForView = currentChildCount;
        // With 3 columns and 4 items already placed, the next item goes to row 4/3=1 as that row's
        // second entry.
        int row = positionForView / mColumnCount;

        LinearLayout rowLayout = getRowLayout(row);

        if (rowLayout == null) {
            rowLayout = addRowLayout();
        }

        rowLayout.addView(child);
    }

    public View getGridItemAt(int index) {
        int row = index / mColumnCount;
        int column = index % mColumnCount;

        LinearLayout rowLayout = getRowLayout(row);
        return rowLayout == null ? null : rowLayout.getChildAt(column);
    }
}
