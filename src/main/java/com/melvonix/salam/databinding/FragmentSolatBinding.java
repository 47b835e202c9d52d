/*
 * Binding for the fragment_solat layout: bind wraps the inflated view, and the constructor
 * resolves by ID the radio panel's cover image, status text, song title, artist name and play or
 * pause button, once each.
 */
package com.melvonix.salam.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.LayoutBinding;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * The views of layout fragment_solat.
 */
public class FragmentSolatBinding extends LayoutBinding {

    public final ImageView radioStreamAlbumCover;

    public final TextView radioStreamStatusTextView;

    public final TextView radioStreamSongTitle;

    public final TextView radioStreamArtistName;

    /**
     * An ImageButton carries no text, so a play or pause state can only be shown through its
     * image; no listener is attached here.
     */
    public final ImageButton radioStreamPlayPauseButton;

    private FragmentSolatBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        radioStreamAlbumCover = view(R.id.radioStreamAlbumCover);
        radioStreamStatusTextView = view(R.id.radioStreamStatusTextView);
        radioStreamSongTitle = view(R.id.radioStreamSongTitle);
        radioStreamArtistName = view(R.id.radioStreamArtistName);
        radioStreamPlayPauseButton = view(R.id.radioStreamPlayPauseButton);
    }

    public static FragmentSolatBinding bind(View view, DataBindingComponent bindingComponent) {
        return new FragmentSolatBinding(bindingComponent, view);
    }
}
