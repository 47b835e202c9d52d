/*
 * A list row that hosts one publisher ad view of 320 by 195 dp, together with a close button. The
 * constructor connects the close button and starts loading the ad straight away. The close button
 * reports a dismissal, and the ad's opened and failed-to-load callbacks report open and load
 * errors through AdvertisementListener. The loaded, left-application and closed callbacks only
 * call the base implementation.
 */
package com.melvonix.salam.ui.ads;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melvonix.salam.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DFPAdvertisementViewHolder extends RecyclerView.ViewHolder {

    /**
     * Implemented by BaseAdvertisementAdapter, which removes the ad row when it receives a
     * dismissal or a load error.
     */
    public interface AdvertisementListener {

        void onAdvertisementDismiss();
        void onAdvertisementLoadError(int errorCode);
        void onAdvertisementOpen();
    }

    private PublisherAdView mAdView;
    private AdvertisementListener mAdvertisementListener;
    private ViewGroup mAdvertisementContainer;
    private ImageButton mCloseButton;

    public DFPAdvertisementViewHolder(View itemView, AdvertisementListener viewHolderListener){
        super(itemView);
        mAdvertisementListener = viewHolderListener;
        mAdvertisementContainer = (ViewGroup) itemView.findViewById(R.id.cell_dfpadvertisement_vg_advertisement);
        mCloseButton = (ImageButton) itemView.findViewById(R.id.cell_dfpadvertisement_btn_close);
        // Tapping close only notifies the listener; removing the row is left to whoever handles
        // the dismissal.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdvertisementListener != null) {
                    mAdvertisementListener.onAdvertisementDismiss();
                }
            }
        });
        loadAdvertisement();
    }

    public void loadAdvertisement(){
        // Because of the null check, each holder creates and requests its ad view only once, even
        // if this method is called again.
        if (mAdView == null) {
            mAdView = new PublisherAdView(itemView.getContext());
            // The requested ad size is given in dp, which matches the layout size computed below.
            mAdView.setAdSizes(new AdSize(320, 195));
            mAdView.setAdUnitId(itemView.getContext().getString(R.string.banner_ad_unit_id));
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                public void onAdOpened() {
                    super.onAdOpened();
                    if (mAdvertisementListener != null) {
                        mAdvertisementListener.onAdvertisementOpen();
                    }
                }

                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                // The error code is passed on unchanged, and the adapter then removes the ad row.
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (mAdvertisementListener != null) {
                        mAdvertisementListener.onAdvertisementLoadError(errorCode);
                    }
                }

                public void onAdClosed() {
                    super.onAdClosed();
                }
            });

            // A default request with no extra targeting options.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Converts the ad size from dp to pixels using the screen density; at a density of 2.0
            // this gives 640 by 390 pixels.
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, itemView.getContext().getResources().getDisplayMetrics());
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, itemView.getContext().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)width, (int)height, Gravity.CENTER);
            mAdView.setLayoutParams(layoutParams);

            // The ad view is created in code and added to the container from the inflated row
            // layout, centered by its layout params.
            mAdvertisementContainer.addView(mAdView);
        }
    }
}
