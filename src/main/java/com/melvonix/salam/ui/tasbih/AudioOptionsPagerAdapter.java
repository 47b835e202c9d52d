/*
 * Provides one AudioOptionFragment page for each TasbihController.AudioOption, in declaration
 * order.
 */
package com.melvonix.salam.ui.tasbih;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvonix.salam.controller.TasbihController;

/**
 * Adapter providing pages with different audio types
 */
public class AudioOptionsPagerAdapter extends FragmentStatePagerAdapter {

    public AudioOptionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position n maps to values()[n], which stays in range because getCount limits positions
        // to the enum's size.
        return AudioOptionFragment.newInstance(TasbihController.AudioOption.values()[position]);
    }

    @Override
    public int getCount() {
        // The number of items
        return TasbihController.AudioOption.values().length;
    }

}
