/*
 * Activity that only sets the photo gallery layout as its content, and reports which gallery
 * fragment class goes with it.
 */
package com.melvonix.ui.photo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * A {@link APTPhotoGalleryActivity} hosts the photo gallery layout.
 */
public class APTPhotoGalleryActivity extends ActionBarActivity {
    // =============================================================================================
    // Overridden Activity Methods
    // =============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything the gallery layout declares is created during this call.
        setContentView(R.layout.apt__activity_photo_gallery);
    }

    // =============================================================================================
    // Helper Methods
    // =============================================================================================

    public Class<APTPhotoGalleryFragment> getPhotoGalleryFragmentClass() {
        // Gives the class itself rather than an instance; getting a fragment on screen is left to
        // the caller.
        return APTPhotoGalleryFragment.class;
    }
}
