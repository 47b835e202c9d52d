/*
 * Shows the photos of one tip as a gallery. newInstance stores the Tip as a parcelable argument,
 * and onCreate reads it back into mTip. The gallery base class then asks for the photo count and
 * for one network photo fragment per index. Each caption shows a one-based position and the total.
 */
package com.melvonix.salam.ui.tip;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melvonix.salam.R;
import com.melvonix.salam.model.Tip;
import com.melvonix.ui.photo.APTPhotoFragment;
import com.melvonix.ui.photo.APTPhotoGalleryFragment;
import com.melvonix.ui.photo.network.APTNetworkPhotoFragment;

public class TipPhotosFragment extends APTPhotoGalleryFragment {

    private static final String ARG_TIP = "tip";
    public static final String TAG = "TipPhotosFragment";

    private Tip mTip;

    /**
     * The Tip travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, unlike constructor fields.
     */
    public static TipPhotosFragment newInstance(Tip tip) {
        TipPhotosFragment fragment = new TipPhotosFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TIP, tip);
        fragment.setArguments(args);
        return fragment;
    }

    public TipPhotosFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTip = getArguments().getParcelable(ARG_TIP);
        }
    }

    @Override
    public APTPhotoFragment getPhotoFragment(int imageIndex) {
        // imageIndex is expected to be below getPhotoCount; index 0 of three URLs gives caption
        // arguments 1 and 3.
        String imageUrl = mTip.getImageUrls().get(imageIndex);
        return APTNetworkPhotoFragment.newInstance(imageUrl,
                getActivity().getString(R.string.tip_photo_caption, imageIndex + 1, mTip.getImageUrls().size()));
    }

    @Override
    public int getPhotoCount() {
        // A null URL list counts as zero photos.
        return mTip.getImageUrls() != null ? mTip.getImageUrls().size() : 0;
    }
}
