package com.melvonix.android.framework.volley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ResizeableNetworkImageView extends BaseNetworkImageView {

    private boolean mWidthIsWrapped;
    private boolean mHeightIsWrapped;

    public ResizeableNetworkImageView(Context context) {
        super(context);
    }

    public ResizeableNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBounds(attrs);
    }

    public ResizeableNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBounds(attrs);
    }

    /**
     * Both flags stay false when the view is built in code, because only the attribute
     * constructors call setBounds. That case takes the first branch.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The width is the spec's width, or less where the spec's height needs it, and the
            // height follows from it. A 200x100 drawable in a 300x300 spec measures 300 by 150.
            if (!mHeightIsWrapped && !mWidthIsWrapped) {
                // neither width nor height wrapped, resize both to maintain ratio

                int width = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), (int) Math.ceil((float) View.MeasureSpec.getSize(heightMeasureSpec) * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()));
                int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());

                setMeasuredDimension(width, height);
            } else if (mHeightIsWrapped && !mWidthIsWrapped) {
                // height wrapped, width arbitrary
                // resize to wrap the content and maintain ratio

                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                // Intrinsic sizes are divisors. A drawable reporting 0 gives a float infinity, and
                // the int cast turns that into Integer.MAX_VALUE.
                int width = (int) Math.ceil((float) height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());

                setMeasuredDimension(width, height);
            } else if (!mHeightIsWrapped && mWidthIsWrapped) {
                // width wrapped, height arbitrary
                // resize to wrap the content and maintain ratio

                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());

                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Attributes are read by position 1 and 2, so this depends on their order in the layout XML.
     */
    private void setBounds(AttributeSet attributeSet) {
        mWidthIsWrapped = attributeSet.getAttributeIntValue(1, 0) != ViewGroup.LayoutParams.WRAP_CONTENT;
        mHeightIsWrapped = attributeSet.getAttributeIntValue(2, 0) != ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
