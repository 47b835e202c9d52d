/*
 * Binding for the fragment_calendar layout: bind wraps the inflated screen, and the constructor
 * resolves its twelve views by ID once. They group into a conversion decorator, a Gregorian and a
 * Hijri header each with a container, title and month text, a previous and next button around a
 * date label, the month ViewPager and the list of Islamic events.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.ui.calendar.ConversionDecorator;

/**
 * The views of layout fragment_calendar.
 */
public class FragmentCalendarBinding extends LayoutBinding {

    /**
     * A view type from the app's own calendar UI package, resolved the same way as the platform
     * widgets.
     */
    public final ConversionDecorator conversionDecorator;

    public final LinearLayout gregorianContainer;

    public final TextView gregorianTitleTextView;

    public final TextView gregorianMonthTextView;

    public final LinearLayout hijriContainer;

    public final TextView hijriTitleTextView;

    public final TextView hijriMonthTextView;

    /**
     * The buttons and the pager are only resolved here; this class attaches no listeners, so any
     * paging on tap is wired by the code that holds the binding.
     */
    public final ImageButton pagerPreviousButton;

    public final TextView dateTextView;

    public final ImageButton pagerNextButton;

    public final ViewPager calendarViewPager;

    public final RecyclerView islamicEventsRecyclerView;

    private FragmentCalendarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        conversionDecorator = view(R.id.conversionDecorator);
        gregorianContainer = view(R.id.gregorianContainer);
        gregorianTitleTextView = view(R.id.gregorianTitleTextView);
        gregorianMonthTextView = view(R.id.gregorianMonthTextView);
        hijriContainer = view(R.id.hijriContainer);
        hijriTitleTextView = view(R.id.hijriTitleTextView);
        hijriMonthTextView = view(R.id.hijriMonthTextView);
        pagerPreviousButton = view(R.id.pagerPreviousButton);
        dateTextView = view(R.id.dateTextView);
        pagerNextButton = view(R.id.pagerNextButton);
        calendarViewPager = view(R.id.calendarViewPager);
        islamicEventsRecyclerView = view(R.id.islamicEventsRecyclerView);
    }

    public static FragmentCalendarBinding bind(View view, DataBindingComponent bindingComponent) {
        return new FragmentCalendarBinding(bindingComponent, view);
    }
}
