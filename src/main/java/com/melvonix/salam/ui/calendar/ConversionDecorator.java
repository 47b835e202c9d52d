/*
 * Draws the primary-colour marker behind the two calendar tabs: a filled half of the view plus a
 * 24-pixel triangle at the centre pointing toward the other half, with a soft black shadow.
 * setDirection chooses the side and triggers a redraw. Every constructor runs setup, so the paint
 * exists before the first draw.
 */
package com.melvonix.salam.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melvonix.salam.R;

/**
 * View for decorator calendar container, indicating how date on Hijri and Gregorian are related
 */
public class ConversionDecorator extends View {

    public static enum ConversionDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT };

    /**
     * The default matches CalendarFragment's initial Gregorian mode.
     */
    private ConversionDirection mDirection = ConversionDirection.LEFT_TO_RIGHT;

    private Paint mPaint;

    public ConversionDecorator(Context context) {
        super(context);
        setup();
    }

    public ConversionDecorator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ConversionDecorator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setDirection(ConversionDirection direction) {
        mDirection = direction;
        // Schedules a redraw so the marker moves as soon as the mode changes.
        invalidate();
    }

    private void setup() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShadowLayer(6.0f, 0.0f, 0.0f, Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Setup rectangle path filling half of the view on the selected side
        Path path = new Path();
        if (mDirection == ConversionDirection.LEFT_TO_RIGHT) {
            // Integer division on the width. Example: a 401-pixel-wide view fills 0 to 200.
            path.addRect(0, 0, canvas.getWidth() / 2, canvas.getHeight(), Path.Direction.CW);
        } else {
            path.addRect(canvas.getWidth() / 2, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        }

        // Setup triangular path
        Path triangle = new Path();
        triangle.moveTo(canvas.getWidth() / 2, 0);
        // Example: width 400 and height 100 give the triangle (200,0), (224,50), (200,100) for
        // LEFT_TO_RIGHT, and an apex at (176,50) otherwise.
        triangle.lineTo(canvas.getWidth() / 2 + (mDirection == ConversionDirection.LEFT_TO_RIGHT ? 24 : -24), canvas.getHeight() / 2);
        triangle.lineTo(canvas.getWidth() / 2, canvas.getHeight());
        path.addPath(triangle);
        // The rectangle and triangle are drawn as one path, so they fill as a single shape with
        // one shadow.
        canvas.drawPath(path, mPaint);
    }
}
