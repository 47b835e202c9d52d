/*
 * Wraps one overlay view on a card and tracks whether it is selected, toggling on each click.
 * Selecting marks the overlay container as selected and shows the resize button; deselecting
 * reverses both. Only selection, not deselection, is reported to the optional listener. The
 * container and button must be set before the first click or setSelected call.
 */
package com.melvonix.salam.ui.greetingcard;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class CardOverlayViewHolder implements View.OnClickListener {

    private View mView;
    private ViewGroup mOverlayContainer;
    private ImageButton mResizeButton;

    /**
     * Starts false; it changes only through setSelected.
     */
    private boolean mSelected;
    private OnSelectListener mOnSelectListener;

    /**
     * The wrapped view is the click target for toggling selection.
     */
    public CardOverlayViewHolder(@NonNull View view, @Nullable OnSelectListener onSelectListener) {
        mView = view;
        mView.setOnClickListener(this);
        mOnSelectListener = onSelectListener;
    }

    public View getView() {
        return mView;
    }

    /**
     * Must be set before setSelected runs, which reads it without a null check.
     */
    public void setOverlayContainer(ViewGroup overlayContainerView) {
        mOverlayContainer = overlayContainerView;
    }

    /**
     * Must be set before setSelected runs; it is shown only while the overlay is selected.
     */
    public void setResizeButton(ImageButton resizeButton) {
        mResizeButton = resizeButton;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * The listener runs only when selecting, after the container and button have been updated.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
        mOverlayContainer.setSelected(mSelected);
        mResizeButton.setVisibility(mSelected ? View.VISIBLE : View.GONE);
        if (mSelected && mOnSelectListener != null) {
            mOnSelectListener.onSelect(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click flips the current state, so a second tap deselects.
        setSelected(!mSelected);
    }

    public interface OnSelectListener {
        void onSelect(CardOverlayViewHolder viewHolder);
    }
}
