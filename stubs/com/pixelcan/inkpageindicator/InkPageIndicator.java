/*
 * Replacement for the InkPageIndicator library (com.pixelcan.inkpageindicator), which no registry
 * serves: a View that draws one dot per page of the ViewPager given to setViewPager, the current
 * page's dot filled and the others as rings, following the pager's page changes.
 */
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed 8dp white dot per page, filled for the current page and a ring for the others, and
 * jumps to the new dot when a page is selected; unlike the library, it reads none of its XML
 * attributes and runs no ink animation between dots.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int DOT_DIAMETER_DP = 8;

    private final float mDotDiameter;
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPage;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotDiameter = DOT_DIAMETER_DP * density;
        mSelectedPaint.setColor(Color.WHITE);
        mUnselectedPaint.setColor(Color.WHITE);
        mUnselectedPaint.setStyle(Paint.Style.STROKE);
        mUnselectedPaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    /**
     * The dots are one diameter apart.
     */
    private float getDotsWidth() {
        return Math.max(0, getPageCount() * 2 - 1) * mDotDiameter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getDotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mDotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mDotDiameter / 2;
        float left = (getWidth() - getDotsWidth()) / 2 + radius;
        float centerY = getHeight() / 2f;
        for (int page = 0; page < getPageCount(); page++) {
            float centerX = left + page * 2 * mDotDiameter;
            if (page == mCurrentPage) {
                canvas.drawCircle(centerX, centerY, radius, mSelectedPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius - mUnselectedPaint.getStrokeWidth() / 2, mUnselectedPaint);
            }
        }
    }
}
