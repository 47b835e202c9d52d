package com.melvonix.android.framework.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvonix.android.framework.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link DialogFragment} used by any item that wants to allow photos to be set in various ways.
 */
public class PhotoSourceDialog extends DialogFragment {

    private static final String ARG_TITLE_RES = "titleResource";

    private static final String ARG_CANCEL_RES = "cancelResource";

    private static final String ARG_CUSTOM_PHOTO_SOURCES = "photoSources";

    private SourcesAdapter mSourcesAdapter;

    private OnSelectPhotoSourceListener mOnSelectPhotoSourceListener;

    private String mDialogTitle;

    private String mCancelTitle;

    private List<PhotoSourceType> mCustomPhotoSources = new ArrayList<>();

    /**
     * Creates a new instance of {@link PhotoSourceDialog} with a title and custom photo sources
     * @param titleResource the title resource
     * @param customPhotoSources the custom photo sources
     * @return new instance of {@link PhotoSourceDialog}
     */
    public static PhotoSourceDialog newInstance(@StringRes int titleResource,
                                                @NonNull List<PhotoSourceType> customPhotoSources) {
        PhotoSourceDialog dialog = new PhotoSourceDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE_RES, titleResource);
        // The list's own class must implement Serializable, or this cast throws
        // ClassCastException. Each source must also be serializable when the arguments are saved.
        arguments.putSerializable(ARG_CUSTOM_PHOTO_SOURCES, (Serializable)customPhotoSources);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Creates a new instance of {@link PhotoSourceDialog} with a custom title/cancel text
     * @param titleResource the title of the dialog
     * @param cancelResource the cancel text
     * @return new instance of {@link PhotoSourceDialog}
     */
    public static PhotoSourceDialog newInstance(@StringRes int titleResource,
                                                @StringRes int cancelResource) {
        PhotoSourceDialog dialog = new PhotoSourceDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE_RES, titleResource);
        arguments.putInt(ARG_CANCEL_RES, cancelResource);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys that are absent leave the field unchanged. A null cancel title makes the adapter
        // fall back to the default cancel text.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_TITLE_RES))
                mDialogTitle = getContext().getString(getArguments().getInt(ARG_TITLE_RES));

            if (getArguments().containsKey(ARG_CANCEL_RES))
                mCancelTitle = getContext().getString(getArguments().getInt(ARG_CANCEL_RES));

            if (getArguments().containsKey(ARG_CUSTOM_PHOTO_SOURCES))
                mCustomPhotoSources =
                        (List<PhotoSourceType>)getArguments().getSerializable(ARG_CUSTOM_PHOTO_SOURCES);
        }

        // Row order is always Camera, Gallery, any custom sources, then the cancel row last. The
        // adapter is built after the arguments are read because it needs the cancel text.
        mSourcesAdapter = new SourcesAdapter(getContext(), mCancelTitle);
        for (PhotoSourceType customPhotoSource : mCustomPhotoSources) {
            mSourcesAdapter.add(customPhotoSource);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(mDialogTitle)
                .setAdapter(mSourcesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last row is the cancel entry, which reports a null source
                        PhotoSourceType selectedSource = null;
                        // getCount() includes the extra cancel row. For example, with Camera,
                        // Gallery and one custom source the count is 4. Rows 0–2 are sources and
                        // row 3 is cancel.
                        if (which < mSourcesAdapter.getCount() - 1)
                            selectedSource = mSourcesAdapter.getItem(which);

                        // With no listener set, a selection only dismisses the dialog.
                        if (mOnSelectPhotoSourceListener != null)
                            mOnSelectPhotoSourceListener.onSelect(selectedSource);

                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Adds a custom {@link PhotoSourceType} to the dialog.
     * @param photoSourceType the source to add
     */
    public void addCustomPhotoSource(PhotoSourceType photoSourceType) {
        // Only valid after onCreate, because the adapter is null before that. Sources added here
        // are not stored in the arguments, so they are lost when the fragment is recreated.
        mSourcesAdapter.add(photoSourceType);
    }

    /**
     * Assigns a callback to handle when the user has selected an option.
     * @param onSelectPhotoSourceListener the callback to handle the selection.
     */
    public void setOnSelectPhotoSourceListener(OnSelectPhotoSourceListener onSelectPhotoSourceListener) {
        mOnSelectPhotoSourceListener = onSelectPhotoSourceListener;
    }

    private static class SourcesAdapter extends ArrayAdapter<PhotoSourceType> {

        private final LayoutInflater mLayoutInflater;

        private String mCancelTitle;

        private SourcesAdapter(Context context, @Nullable String cancelText) {
            // Resource 0 is enough because getView inflates its own layout.
            super(context, 0);

            mLayoutInflater = LayoutInflater.from(context);

            mCancelTitle = cancelText;
            if (mCancelTitle == null)
                mCancelTitle = context.getString(R.string.apt__action_cancel);

            // The default sources always come first, ahead of any custom ones.
            add(DefaultPhotoSource.CAMERA);
            add(DefaultPhotoSource.GALLERY);
        }

        @Override
        public int getCount() {
            // One extra row past the stored items holds the cancel entry. getItem must not be
            // called for that position.
            return super.getCount() + 1;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval = convertView;
            if (retval == null) {
                retval = mLayoutInflater.inflate(R.layout.cell_photo_source, parent, false);
            }

            TextView titleTv = (TextView)retval.findViewById(R.id.cell_photo_source_tv_title);

            // The last position has no backing item, so it shows the cancel text instead of
            // calling getItem.
            if (position == getCount() - 1)
                titleTv.setText(mCancelTitle);
            else {
                PhotoSourceType source = getItem(position);
                assert source != null;
                titleTv.setText(source.getTitleResource());
            }

            return retval;
        }
    }

    /**
     * Instance of callback to track when the user has selected a photo source.
     */
    public interface OnSelectPhotoSourceListener {

        /**
         * Handle when the user selects an photo source.
         * @param selectedSource the selected source
         */
        void onSelect(@Nullable PhotoSourceType selectedSource);
    }

    /**
     * Represents the default photo sources shown in the dialog.
     */
    public enum DefaultPhotoSource implements PhotoSourceType {

        CAMERA {
            @Override
            public int getTitleResource() {
                return R.string.apt__photo_source_camera;
            }
        },

        GALLERY {
            @Override
            public int getTitleResource() {
                return R.string.apt__photo_source_gallery;
            }
        }
    }

    /**
     * Use this to create custom photo sources to display in the dialog.
     */
    public interface PhotoSourceType {

        /**
         * Get the string resource id as the title of the source
         * @return the title string resource id
         */
        @NonNull
        @StringRes
        int getTitleResource();
    }
}
