package com.melvonix.salam.ui.greetingcard;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvonix.salam.R;
import com.melvonix.salam.controller.GreetingCardsController;
import com.melvonix.salam.model.greetingcard.Font;
import com.melvonix.salam.model.greetingcard.Sticker;

/**
 * StickerMessageViewHolder
 * ---
 * Holds the view for a sticker message in a card.
 */
public class StickerMessageViewHolder extends CardOverlayViewHolder {

    private TextView mStickerMessageTextView;
    private Sticker mSticker;

    public StickerMessageViewHolder(@NonNull View itemView, @Nullable OnSelectListener onSelectListener) {
        super(itemView, onSelectListener);
        mStickerMessageTextView = (TextView) itemView.findViewById(R.id.view_sticker_message_tv_sticker_message);
        ViewGroup overlayContainer = (ViewGroup) itemView.findViewById(R.id.view_sticker_message_vg_sticker_message_container);

        ImageButton resizeKnobImageButton = (ImageButton) itemView.findViewById(R.id.view_sticker_message_btn_resize);
        resizeKnobImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN must also be consumed, or the button receives no following MOVE
                // events.
                int eventAction = event.getActionMasked();
                if (eventAction == MotionEvent.ACTION_MOVE) {
                    // calculate the new size of the textview
                    float width = event.getRawX() - getView().getX();
                    // The 48dp is converted to pixels for the display, so at density 2.0 it is
                    // 96px.
                    float height = event.getRawY() -
                            (getView().getY() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getView().getResources().getDisplayMetrics()));
                    // reset the size
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    mStickerMessageTextView.setLayoutParams(layoutParams);

                }
                return eventAction == MotionEvent.ACTION_MOVE || eventAction == MotionEvent.ACTION_DOWN;
            }
        });

        setOverlayContainer(overlayContainer);
        setResizeButton(resizeKnobImageButton);

        // select the default font to use for the sticker message
        Font defaultFont = GreetingCardsController.getSharedController(getView().getContext()).getDefaultFont();
        mStickerMessageTextView.setTypeface(defaultFont.getTypeface());
    }

    /**
     * Setting of the sticker.
     *
     * @param sticker
     */
    public void setSticker(@NonNull Sticker sticker) {

        // if it is an update on an existing sticker message, we do not want to
        // to reset the view. only update as and when it is necessary to do so
        // to avoid a flicker.
        if (mSticker != sticker) {

            mStickerMessageTextView.setText(sticker.getMessage());

            // determine the dimensions of the container that
            // holds the sticker message
            int containerWidth = ((ViewGroup) getView().getParent()).getMeasuredWidth();
            int containerHeight = ((ViewGroup) getView().getParent()).getMeasuredHeight();

            // The text width is 60% of the container, so a 1000px container gives 600px.
            FrameLayout.LayoutParams copyParams =
                    new FrameLayout.LayoutParams((int) (containerWidth * .60), FrameLayout.LayoutParams.WRAP_CONTENT);

            mStickerMessageTextView.setLayoutParams(copyParams);

            // shift down the sticker message to 60% of the container height
            getView().setY((float) Math.ceil(containerHeight * .60));

            // Only the first sticker is centred horizontally, e.g. (1000 - 600) / 2 = 200px. Later
            // stickers keep the current X while Y is reset.
            if (mSticker == null) {
                // to position the sticker message at the middle of the container
                getView().setX((containerWidth - copyParams.width) / 2f);
            }

            mSticker = sticker;
            setSelected(false);
        }
    }

    /**
     * To set the font used for the sticker message.
     * @param font
     */
    public void setFont(@NonNull Font font) {
        mStickerMessageTextView.setTypeface(font.getTypeface());
    }

    /**
     * To set the textsize of the sticker message.
     * @param textSize
     */
    public void setTextSize(int textSize) {
        mStickerMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * To set the color of the sticker message.
     * @param color
     */
    public void setColor(int color) {
        mStickerMessageTextView.setTextColor(color);
    }

    /**
     * To set the radius of the shadow of the sticker message
     * @param radius
     */
    public void setShadowRadius(float radius) {
        mStickerMessageTextView.setShadowLayer(radius, radius / 10, radius / 10, Color.BLACK);
    }

    /**
     * Getting the sticker message's rectangle.
     * @return rect of the sticker message.
     */
    public Rect getRect() {
        // Coordinates are scaled to a 1000-unit-wide container. Parent width 500 gives ratio 2.
        // With X 100 and text width 200, left is 2 * 100 = 200 and right is 600. Left is the
        // view's left edge, as in StickerViewHolder.getRect.
        float ratio = 1000f / ((ViewGroup) getView().getParent()).getMeasuredWidth();
        float originX = ratio * getView().getX();
        float originY = ratio * getView().getY();
        return new Rect(
                (int) originX,
                (int) originY,
                (int) originX + (int) (mStickerMessageTextView.getMeasuredWidth() * ratio),
                (int) originY + (int) (mStickerMessageTextView.getMeasuredHeight() * ratio)
        );
    }
}
