package com.melvonix.salam.ui.greetingcard;

/**
 * The framework's equal grid spacing, for the grids of the greeting card screens.
 */
public class GridSpacingItemDecoration extends com.melvonix.android.framework.ui.GridSpacingItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacingPx) {
        super(spanCount, spacingPx);
    }
}
