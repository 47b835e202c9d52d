/*
 * Pairs an icon drawable with a title string for each About entry, held in a nested enum so the
 * set of entries and their order are fixed when compiled; callers read each pair back through the
 * two getters.
 */
package com.melvonix.salam.controller;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.melvonix.salam.R;

/**
 * The About screen's entries.
 */
public class AboutController {

    /**
     * One row each on the About screen, in declaration order: its icon and title.
     */
    public enum AboutInfo {
        /**
         * Each constant passes the icon first and the title second; since both are plain ints, a
         * swap would still compile and only the annotations would flag it.
         */
        ABOUT(R.drawable.ic_about_info, R.string.about_title_about),
        PRIVACY(R.drawable.ic_about_privacy, R.string.about_title_privacy),
        TERMS(R.drawable.ic_about_terms, R.string.about_title_terms),
        EMAIL(R.drawable.ic_about_email, R.string.about_title_email),
        TUTORIAL(R.drawable.ic_about_tutorial, R.string.about_title_tutorial),
        SWITCH_LANGUAGE(R.drawable.ic_about_language, R.string.about_title_switch_language);

        /**
         * Resource IDs only; they are resolved by the caller against its own resources, so the
         * enum holds no Context.
         */
        private final int mIconResource;
        private final int mTitleResource;

        AboutInfo(@DrawableRes int iconResource, @StringRes int titleResource) {
            mIconResource = iconResource;
            mTitleResource = titleResource;
        }

        @DrawableRes
        public int getIconResource() {
            return mIconResource;
        }

        @StringRes
        public int getTitleResource() {
            return mTitleResource;
        }
    }
}
