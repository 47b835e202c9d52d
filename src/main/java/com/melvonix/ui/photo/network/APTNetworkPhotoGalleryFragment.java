/*
 * Gallery fragment whose behaviour is entirely inherited from APTPhotoGalleryFragment, adding only
 * a no-argument constructor.
 */
package com.melvonix.ui.photo.network;

import com.melvonix.ui.photo.APTPhotoGalleryFragment;

/**
 * A simple {@link APTPhotoGalleryFragment} subclass.
 */
public class APTNetworkPhotoGalleryFragment extends APTPhotoGalleryFragment {

  public APTNetworkPhotoGalleryFragment() {

  }
}
