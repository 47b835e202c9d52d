package com.melvonix.salam.ui.greetingcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.salam.R;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.Sticker;

/**
 * StickerViewHolder
 * ---
 * Holds the view for a sticker in a card. Also performs the loading of
 * the sticker on a view.
 */
public class StickerViewHolder extends CardOverlayViewHolder implements View.OnClickListener {

    private StickerImageView mStickerImageView;
    private Sticker mSticker;

    public StickerViewHolder(@NonNull View itemView, @Nullable OnSelectListener onSelectListener) {
        super(itemView, onSelectListener);
        // Hidden until the sticker image has loaded, and setSticker fades it in.
        getView().setAlpha(0f);

        mStickerImageView = (StickerImageView) itemView.findViewById(R.id.view_sticker_iv_sticker);
        ViewGroup overlayContainer = (ViewGroup) itemView.findViewById(R.id.view_sticker_vg_sticker_container);

        // logic on what it means to drag / resize the image view when the resize knob
        // is pressed
        ImageButton resizeKnobImageButton = (ImageButton) itemView.findViewById(R.id.view_sticker_btn_resize);
        resizeKnobImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN must be consumed for MOVE events to arrive.
                int eventAction = event.getActionMasked();
                if (eventAction == MotionEvent.ACTION_MOVE) {
                    // get the ratio of the width to height of the current sticker
                    // to resize accordingly
                    float ratio = (mStickerImageView.getBitmap().getWidth() * 1f) / mStickerImageView.getBitmap().getHeight();
                    // to calculate the new sticker's width and height
                    float width = event.getRawX() - getView().getX();
                    float height = width * (1 / ratio);
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    mStickerImageView.setLayoutParams(layoutParams);
                }
                return eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_MOVE;
            }
        });

        setOverlayContainer(overlayContainer);
        setResizeButton(resizeKnobImageButton);
    }

    public void setSticker(final Sticker sticker) {

        // if it is an update on an existing sticker, we do not want to reset
        // the view. only update as and when it is necessary to do so
        // to avoid a flicker.
        if (mSticker != sticker) {
            // Hidden again so the previous image is not shown while the new one loads.
            getView().setAlpha(0f);
            mSticker = sticker;

            final Context context = getView().getContext();
            APTVolleyImageUtils.loadImage(
                    context,
                    mSticker.getJawiArtImageUrl(),
                    new APTVolleyImageUtils.OnCompletionListener() {
                        @Override
                        public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception error) {
                            // On a failed load the view stays transparent and the project's
                            // sticker image is not updated. A load for a sticker since replaced
                            // by another is dropped.
                            if (bitmap != null && sticker == mSticker) {

                                // load the bitmap into the image view
                                mStickerImageView.setBitmap(bitmap);

                                // save the bitmap back to the current session
                                GreetingCardsController.getSharedController(context).getCurrentProject().setStickerImage(bitmap);

                                // size of the loaded sticker bitmap
                                int width = bitmap.getWidth(), height = bitmap.getHeight();
                                // Example: on a 1080px-wide screen a 400x200 bitmap gives factor
                                // 540 / 400 = 1.35, so the sticker is 540x270.
                                int cardDimension = Math.max(width, height);

                                // scale the sticker so that its longer side spans
                                // half of the screen width
                                double factor =
                                        (context.getResources().getDisplayMetrics().widthPixels / 2.0) / cardDimension;

                                ViewGroup.LayoutParams copyParams =
                                        new FrameLayout.LayoutParams((int) Math.ceil(width * factor), (int) Math.ceil(height * factor));

                                mStickerImageView.setLayoutParams(copyParams);

                                // Read after setting params but before layout, so this uses the
                                // parent's previous measurement. The sticker's own size comes from
                                // the params just set.
                                int containerWidth = ((ViewGroup) getView().getParent()).getMeasuredWidth();
                                int containerHeight = ((ViewGroup) getView().getParent()).getMeasuredHeight();

                                // center the sticker horizontally and place it a quarter
                                // of the free space down the container
                                getView().setX((float) Math.ceil(((containerWidth - mStickerImageView.getLayoutParams().width) / 2f)));
                                // With a 1080x1600 container and a 540x270 sticker, X = ceil(540 /
                                // 2) = 270 and Y = ceil(1330 / 4) = 333.
                                getView().setY((float) Math.ceil(((containerHeight - mStickerImageView.getLayoutParams().height) / 4F)));

                                getView().animate()
                                        .alpha(1f)
                                        .setDuration(300l);
                            }
                        }
                    }
            );

            // Runs immediately, before the image load completes.
            setSelected(false);
        }
    }

    /**
     * To set the color of the sticker
     * @param color
     */
    public void setColor(int color) {
        mStickerImageView.setColor(color);
    }

    /**
     * To set the radius of the shadow applied to the sticker
     * @param radius
     */
    public void setShadowRadius(float radius) {
        mStickerImageView.setShadowRadius(radius);
    }

    /**
     * To get the current rectangle of the sticker
     * @return rect of the sticker
     */
    public Rect getRect() {
        // Uses the same 1000-unit scaling as the sticker message, and origin X is the left edge.
        // Parent width 540 and X 270 give a ratio of about 1.85 and a left of 500.
        float ratio = 1000f / ((ViewGroup) getView().getParent()).getMeasuredWidth();
        float originX = ratio * getView().getX();
        float originY = ratio * getView().getY();
        return new Rect(
                (int) originX,
                (int) originY,
                (int) originX + (int) (mStickerImageView.getMeasuredWidth() * ratio),
                (int) originY + (int) (mStickerImageView.getMeasuredHeight() * ratio)
        );
    }
}
