package com.melvonix.android.framework.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DisplayUtils {

    public static int getWidthPixel(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getViewWidthPixel(@NonNull Context context, int numberOfViews) {
        // Integer division drops the remainder, so 1080 px over 7 views gives 154. A numberOfViews
        // of 0 throws ArithmeticException.
        return getWidthPixel(context) / numberOfViews;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param context     The context to get the display metrics from
     * @param measurement A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int convertDpToPixel(@NonNull Context context, int measurement) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates toward zero: 3 dp at density 2.625 is 7.875, which gives 7.
        return (int) (metrics.density * measurement);
    }

}
