/*
 * Draws a pill-shaped track split into mLevelsCount equal segments and highlights one or two of
 * them with a horizontal gradient. setLevelBitmask picks the highlighted segments, getRangeStart
 * and getRangeWidth turn the bitmask into a pixel range, and draw paints the background and then
 * the range. The color setters rerun setup to refresh the paints and then invalidate.
 */
package com.melvonix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.melvonix.android.framework.R;

public class GradientRangeBar extends View {

    /**
     * Read by the range methods as hex-digit flags; a value that neither switch matches highlights
     * the whole track.
     */
    private int mLevelBitmask;
    private int mLevelsCount = 3;

    private @ColorInt int[] mGradientColors = { 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
    @ColorInt
    private int mBackgroundColor = 0xFFCCCCCC;

    private final Paint mBackgroundPaint = new Paint();
    private final Paint mGradientPaint = new Paint();

    public GradientRangeBar(Context context) {
        super(context);
        setup();
    }

    public GradientRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientRangeBar, 0, 0);
        try {
            // A missing attribute yields color 0, which replaces the grey field default.
            mBackgroundColor = a.getColor(R.styleable.GradientRangeBar_trackBackgroundColor, 0);
            mLevelsCount = a.getInteger(R.styleable.GradientRangeBar_count, 3);
        } finally {
            a.recycle();
        }

        setup();
    }

    public GradientRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientRangeBar, 0, 0);
        try {
            mBackgroundColor = a.getColor(R.styleable.GradientRangeBar_trackBackgroundColor, 0);
            mLevelsCount = a.getInteger(R.styleable.GradientRangeBar_count, 3);
        } finally {
            a.recycle();
        }

        setup();
    }

    public int getLevelsCount() {
        return mLevelsCount;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        mBackgroundColor = backgroundColor;
        setup();

        invalidate();
    }

    public void setGradientColors(@ColorInt int[] gradientColors) {
        mGradientColors = gradientColors;
        setup();

        invalidate();
    }

    public void setLevelBitmask(int levelBitmask) {
        mLevelBitmask = levelBitmask;
        invalidate();
    }

    /**
     * Rerunning this is how a new background color reaches its paint; the gradient paint gets a
     * black shadow with a 3-pixel radius.
     */
    private void setup() {
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mGradientPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        mGradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /** Get the left position for the gradient range */
    protected int getRangeStart(Canvas canvas) {
        int rangeStart = 0;

        // With a 300px canvas and 3 levels, 0x0001 starts at 2*100=200, 0x0010 and 0x0011 start at
        // 100, and anything else starts at 0. Integer division drops the remainder, so a 301px
        // canvas still uses 100px segments.
        switch (mLevelBitmask) {
            case 0x0001:
                rangeStart = (mLevelsCount - 1) * (canvas.getWidth() / mLevelsCount);
                break;
            case 0x0010:
            case 0x0011:
                rangeStart = canvas.getWidth() / mLevelsCount;
                break;
        }

        return rangeStart;
    }

    /** Get the width size for the gradient range */
    protected int getRangeWidth(Canvas canvas) {
        int rangeWidth;

        // In the same 300px, 3-level example, single flags give 100px and 0x0011 or 0x0110 give
        // 200px, so 0x0011 spans 100 to 300 and 0x0110 spans 0 to 200. A count of zero divides by
        // zero here and in getRangeStart.
        switch (mLevelBitmask) {
            case 0x0001:
            case 0x0010:
            case 0x0100:
                rangeWidth = canvas.getWidth() / mLevelsCount;
                break;
            case 0x0011:
            case 0x0110:
                rangeWidth = canvas.getWidth() / mLevelsCount * 2;
                break;
            default:
                rangeWidth = canvas.getWidth();
                break;
        }

        return rangeWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        // draw the track background
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), canvas.getHeight() / 2, canvas.getHeight() / 2, mBackgroundPaint);

        // generate and set a horizontal gradient
        LinearGradient horizontalGradient = new LinearGradient(0, 0, canvas.getWidth(), 0, mGradientColors, null, Shader.TileMode.CLAMP);
        mGradientPaint.setShader(horizontalGradient);

        int rangeStart = getRangeStart(canvas);
        canvas.drawRoundRect(new RectF(rangeStart, 0, rangeStart + getRangeWidth(canvas), canvas.getHeight()), canvas.getHeight() / 2, canvas.getHeight() / 2, mGradientPaint);

        // View's own drawing runs after the bars, so anything it paints lands on top of them.
        super.draw(canvas);
    }

}
