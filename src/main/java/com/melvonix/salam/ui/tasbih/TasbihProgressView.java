/*
 * Draws a round step counter: a gray disc with a shadow, a filled pie wedge for progress through
 * the current round, and white outlines that split the circle into one wedge per step. Callers set
 * the step and the total through the two setters, and each setter asks for a redraw. draw derives
 * everything from those two ints, rotating the canvas so that angle zero points to the top.
 */
package com.melvonix.salam.ui.tasbih;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melvonix.salam.R;

public class TasbihProgressView extends View {

    // Fill of the outer ring
    private Paint mBackgroundFillPaint;
    private Paint mProgressFillPaint;
    private Paint mStepSeparatorPaint;

    /**
     * Steps per full round; must be positive, because draw takes the step count modulo this value
     * and divides the circle by it.
     */
    private int mTotalSteps = 33;
    /**
     * Running count that is never reset per round; draw wraps it into the current round with the
     * modulo.
     */
    private int mCurrentStep = 0;

    public TasbihProgressView(Context context) {
        super(context);
        setupPaints();
    }

    public TasbihProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints();
    }

    public TasbihProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaints();
    }

    /**
     * Takes any int and only schedules a redraw through invalidate; no range check is made here.
     */
    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
        invalidate();
    }

    public void setTotalSteps(int totalSteps) {
        mTotalSteps = totalSteps;
        invalidate();
    }

    private void setupPaints() {

        // Outer Ring Background Fill - Simple Gray
        mBackgroundFillPaint = new Paint();
        mBackgroundFillPaint.setColor(Color.LTGRAY);
        mBackgroundFillPaint.setStyle(Style.FILL);
        mBackgroundFillPaint.setShadowLayer(8f, 0.8f, 0.8f, Color.BLACK);

        // Configuration for Progress Fill
        mProgressFillPaint = new Paint();
        mProgressFillPaint.setStyle(Style.FILL);
        mProgressFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        mStepSeparatorPaint = new Paint();
        mStepSeparatorPaint.setAntiAlias(true);
        mStepSeparatorPaint.setColor(Color.WHITE);
        mStepSeparatorPaint.setStyle(Style.STROKE);
        mStepSeparatorPaint.setStrokeWidth(3f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Rotating -90 degrees about the centre makes arcs that start at angle 0 begin at the top
        // instead of the right-hand side.
        canvas.rotate(-90, canvas.getWidth() / 2, canvas.getHeight() / 2);
        // The radius is half the width, and the arcs below use a width-by-width square, so the
        // drawing fits a square view.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f, mBackgroundFillPaint);

        // Progress through the current round, e.g. 33 steps and step 40 give 40 % 33 = 7 and 7 /
        // 33 ≈ 0.212, about 76 degrees.
        float progress = mCurrentStep % mTotalSteps / (mTotalSteps * 1f);
        // An exact multiple such as 33 or 66 would wrap to 0 and show an empty ring, so a full
        // circle is drawn instead; step 0 itself stays empty.
        if (mCurrentStep > 0 && mCurrentStep % mTotalSteps == 0) {
            progress = 1;
        }

        float completionAngle = progress * 360f;

        // Plot actual progress
        canvas.drawArc(new RectF(0, 0, canvas.getWidth(), canvas.getWidth()), 0f, completionAngle, true, mProgressFillPaint);

        // With 33 steps each wedge spans about 10.9 degrees.
        float stepAngle = 360f / mTotalSteps;

        for (int i = 0; i < mTotalSteps; i++) {
            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getWidth());
            // useCenter is true, so each stroked wedge draws two radii and its rim, which give the
            // white spokes between steps.
            canvas.drawArc(rect, i * stepAngle, stepAngle, true, mStepSeparatorPaint);
        }


        // Undoes the rotation so it does not carry over to later drawing on this canvas.
        canvas.restore();
    }
}
