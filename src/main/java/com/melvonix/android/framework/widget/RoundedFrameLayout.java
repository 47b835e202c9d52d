/*
 * Clips its children to a rounded rectangle and can draw a rounded border inside that clip. Corner
 * radius, border width and border color come from layout attributes. Only the radius has a setter,
 * and setup builds the border paint from the fields once in each constructor.
 */
package com.melvonix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melvonix.android.framework.R;

public class RoundedFrameLayout extends FrameLayout {

    private float mCornerRadius;

    private float mBorderWidth;
    private int mBorderColor;

    private Paint mBorderPaint;


    public RoundedFrameLayout(Context context) {
        super(context);
        setClipChildren(true);
        setup();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout, 0, 0);
        try {
            mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedFrameLayout_cornerRadius, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedFrameLayout_borderWidth, 0);
            mBorderColor = a.getColor(R.styleable.RoundedFrameLayout_borderColor, 0);
        } finally {
            a.recycle();
        }

        setup();
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
        requestLayout();
    }

    private void setup() {
        mBorderPaint = new Paint();
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path clippingPath = new Path();
        // The saved count lets restoreToCount drop the clip after the children are drawn, so the
        // clip does not carry over to later drawing on this canvas.
        int state = canvas.save();
        clippingPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(clippingPath);

        if (mBorderWidth > 0) {
            Path borderPath = new Path();
            // The stroke is centered on a path inset by the full border width, so a 4px border
            // covers 2px to 6px from each edge.
            borderPath.addRoundRect(new RectF(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth), mCornerRadius, mCornerRadius, Path.Direction.CW);
            canvas.drawPath(borderPath, mBorderPaint);
        }

        // Children are drawn after the border, so they can cover it.
        super.dispatchDraw(canvas);
        canvas.restoreToCount(state);
    }
}
