package com.melvonix.ui.photo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link APTPhotoGalleryFragment} displays photos in a swipe through gallery. Subclasses
 * provide the number of photos and the {@link APTPhotoFragment} for each position.
 */
public class APTPhotoGalleryFragment extends Fragment {

    /**
     * Pages are built on demand from the overridable hooks below. FragmentStatePagerAdapter
     * destroys page fragments that leave the screen and keeps only their saved state.
     */
    private class APTPhotoGalleryPagerAdapter extends FragmentStatePagerAdapter {
        private APTPhotoGalleryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The base getPhotoFragment returns null. A subclass that reports a nonzero count must
            // therefore override both hooks.
            return getPhotoFragment(position);
        }

        @Override
        public int getCount() {
            return getPhotoCount();
        }
    }

    // view fields
    protected APTPhotoGalleryPagerAdapter mPhotoGalleryPagerAdapter;
    protected ViewPager mPhotoGalleryViewPager;

    // =============================================================================================
    // Retrofitted Accessors
    // =============================================================================================

    /**
     * Gets the total number of photos in the collection (to be overridden
     * by subclasses; used by the pager adapter of {@link #mPhotoGalleryViewPager}).
     */
    public int getPhotoCount() {
        // With the default of 0 the pager is empty, and getPhotoFragment is never asked for a
        // page.
        return 0;
    }

    /**
     * Gets the {@link APTPhotoFragment} instance of the collection at the
     * given index (to be overridden by subclasses).
     *
     * @param index Current position in the collection of photos.
     * @return {@link APTPhotoFragment} object.
     */
    public APTPhotoFragment getPhotoFragment(int index) {
        return null;
    }

    /**
     * Returns the {@link #mPhotoGalleryViewPager} position.
     */
    public final int getCurrentIndex() {
        // Valid only after onCreateView. Before that, the pager field is null.
        return mPhotoGalleryViewPager.getCurrentItem();
    }

    // =============================================================================================
    // Overridden Fragment Methods
    // =============================================================================================

    /**
     * Notifies the pager adapter of this APTPhotoGalleryFragment that its underlying
     * photo data has been changed.
     */
    public void notifyDataSetChanged() {
        // Valid only after onCreate, where the adapter is created. getItemPosition is not
        // overridden, so pages that already exist keep their fragments and mainly the count is
        // re-read.
        mPhotoGalleryPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Called to do initial creation of a fragment; creates the pager adapter.
     *
     * @param savedInstanceState
     *            If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pages are added through getChildFragmentManager(), so they go and come back with this
        // fragment.
        mPhotoGalleryPagerAdapter = new APTPhotoGalleryPagerAdapter(getChildFragmentManager());
    }

    /**
     * Called to have the fragment instantiate its user interface view. This is optional, and
     * non-graphical fragments can return null. This will be called between onCreate(Bundle) and
     * onViewCreated(View, android.os.Bundle).
     *
     * @param inflater
     *            The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container
     *            This is the parent view that the fragment's UI should be attached to. The
     *            fragment should not add the view itself, but this can be used to generate the
     *            LayoutParams of the view.
     * @param savedInstanceState
     *            If non-null, this fragment is being re-constructed from a previous saved state as
     *            given here.

     * @return View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.apt__fragment_photo_gallery, container, false);

        mPhotoGalleryViewPager = (ViewPager) rootView.findViewById(R.id.apt__vp_photo_gallery);

        return rootView;
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     * has returned, but before any saved state has been restored in to the view. This gives subclasses
     * a chance to initialize themselves once they know their view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view
     *            The View returned by onCreateView(LayoutInflater, android.view.ViewGroup,
     *            android.os.Bundle).
     * @param savedInstanceState
     *            If non-null, this fragment is being re-constructed from a previous saved state as
     *            given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created once in onCreate, so every recreated view is bound to that same
        // instance.
        mPhotoGalleryViewPager.setAdapter(mPhotoGalleryPagerAdapter);
    }
}
