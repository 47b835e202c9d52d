package com.melvonix.android.framework.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * BaseNetworkImageView can load/set image from URL or local resource
 */
public class BaseNetworkImageView extends NetworkImageView {

    /**
     * At most one of the three show flags is true; each setter clears the other two so onLayout
     * applies a single source.
     */
    private Bitmap mLocalBitmap;
    private @DrawableRes int mDrawableId;
    private boolean mShowBitmap;
    private boolean mShowDrawableResource;
    private Drawable mLocalDrawable;
    private boolean mShowDrawable;

    public BaseNetworkImageView(Context context) {
        super(context);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This method is to load image from URL
     * @param url source of image URL
     * @param context context reference
     * @param defaultResId default resource to show until the image is loaded
     */
    public void setImageUrlWithDefault(@NonNull String url, @NonNull Context context,
                                       @DrawableRes int defaultResId) {
        // Clearing the flags stops onLayout from overwriting the network image with an earlier
        // local one.
        mShowBitmap = false;
        mShowDrawableResource = false;
        mShowDrawable = false;
        super.setDefaultImageResId(defaultResId);
        super.setImageUrl(url, Images.getImageLoader(context));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView loads its URL during layout, so the local image is set afterwards to
        // replace whatever super put in place. This runs on every layout pass.
        super.onLayout(changed, left, top, right, bottom);
        if (mShowBitmap) {
            setImageBitmap(mLocalBitmap);
        } else if (mShowDrawableResource) {
            setImageResource(mDrawableId);
        } else if (mShowDrawable) {
            setImageDrawable(mLocalDrawable);
        }
    }

    /**
     * This method is to set local image bitmap
     * @param bitmap bitmap to set
     */
    public void setLocalImageBitmap(@NonNull Bitmap bitmap) {
        mShowBitmap = true;
        mShowDrawableResource = false;
        mShowDrawable = false;
        mLocalBitmap = bitmap;
        // Drops the URL and cancels its pending load, whose answer would replace the local image.
        super.setImageUrl(null, null);
        // Triggers a layout pass, which is where onLayout applies the stored image.
        requestLayout();
    }

    /**
     * This method is to set local image resource
     * @param resId resource integer
     */
    public void setLocalImageResource(@DrawableRes int resId) {
        mShowDrawableResource = true;
        mShowBitmap = false;
        mShowDrawable = false;
        mDrawableId = resId;
        super.setImageUrl(null, null);
        requestLayout();
    }

    /**
     * This method is to set a drawable to ImageView
     * @param drawable drawable object
     */
    public void setLocalDrawable(@NonNull Drawable drawable) {
        mShowDrawable = true;
        mShowBitmap = false;
        mShowDrawableResource = false;
        mLocalDrawable = drawable;
        super.setImageUrl(null, null);
        requestLayout();
    }
}
