package com.melvonix.salam.ui.greetingcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sticker view that displays the sticker onto the canvas.
 * This image view draws the bitmap with a color and presents
 * a feature to show the drop shadow.
 */
public class StickerImageView extends View {

    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mShadowPaint;

    private int mColor = Color.BLACK;
    private float mShadowRadius = 0f;

    public StickerImageView(Context context) {
        super(context);
        setupPaint();
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Keeps only the alpha channel, so the sticker is drawn as a mask filled with the paint
        // colour. The passed bitmap must be non-null.
        mBitmap = bitmap.extractAlpha();
        invalidate();
    }

    /**
     * Sets the color of the bitmap.
     */
    public void setColor(int color) {
        mColor = color;
        setupPaint();
        invalidate();
    }

    /**
     * Sets the radius of the bitmap shadow.
     */
    public void setShadowRadius(float radius) {
        mShadowRadius = radius;
        setupPaint();
        invalidate();
    }

    /**
     * Setups the paint to be used by this view.
     */
    private void setupPaint() {
        // Both paints are rebuilt on every colour or radius change and from each constructor, so
        // they exist before the first draw.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setColor(Color.rgb(255, 255, 255));
        mShadowPaint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer is needed because hardware acceleration does not render
            // setShadowLayer on bitmaps.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The shadow is offset down and right by a tenth of the radius: radius 20 gives a 2px
        // offset, and radius 0 draws no shadow.
        mShadowPaint.setShadowLayer(mShadowRadius, mShadowRadius / 10, mShadowRadius / 10, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            Rect rect = new Rect(
                    0,
                    0,
                    canvas.getWidth(),
                    canvas.getHeight()
            );
            // The shadow is drawn first so the coloured mask sits on top. Both are stretched to
            // fill the whole canvas.
            canvas.drawBitmap(mBitmap, null, rect, mShadowPaint);
            canvas.drawBitmap(mBitmap, null, rect, mPaint);
        }
    }
}
