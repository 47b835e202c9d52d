/*
 * Shows one tutorial page: a title, a subtitle, a screen image and an optional popup image that
 * scales in over the screen image. newInstance packs the values into the arguments, onCreate
 * copies them into fields, onCreateView finds the views and onViewCreated fills them while keeping
 * the popup invisible. Each onResume posts animatePopUp, which places the popup at a fractional
 * point of the screen image and grows it from its centre. hidePopup stops that animation and hides
 * the popup again. The setters only change fields, so they show on screen only if they run before
 * onViewCreated reads them.
 */
package com.melvonix.salam.ui.tutorial;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvonix.salam.R;

/**
 * This Fragment displays one page of a tutorial.
 *
 * A {@link TutorialScreenFragment} contains a title, some subtitle text, an image displaying the
 * screen content, and an optional popup image.
 */
public class TutorialScreenFragment extends Fragment {
    private static final String TAG = "TutorialScreenFragment";

    /**
     * The popup origin is stored as two separate floats, and both keys are written only when an
     * origin is given.
     */
    private static final String ARG_TITLE = "TutorialScreenFragmentTitle";
    private static final String ARG_SUBTITLE = "TutorialScreenFragmentSubtitle";
    private static final String ARG_SCREEN_CONTENT_ID = "TutorialScreenFragmentTitleScreenID";
    private static final String ARG_POPUP_ID = "TutorialScreenFragmentTitlePopupID";
    private static final String ARG_POPUP_ORIGIN_X = "TutorialScreenFragmentTitlePopupOriginX";
    private static final String ARG_POPUP_ORIGIN_Y = "TutorialScreenFragmentTitlePopupOriginY";

    private int mPosition;
    /**
     * These defaults stand only when the fragment has no arguments at all.
     */
    private String mTitle = "";
    private String mSubtitle = "";
    private int mScreenContentResourceId = 0;
    private int mPopupImageResourceId = 0;
    /**
     * Stays null when newInstance got no origin; animatePopUp reads it whenever the popup resource
     * id is non-zero, so a page with a popup needs an origin.
     */
    private PointF mPopupOrigin;

    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ImageView mScreenContentImageView;
    private ImageView mPopupImageView;

    private ScaleAnimation mScaleAnimation;

    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    public static TutorialScreenFragment newInstance(
            String title,
            String subtitle,
            int screenContentResourceId,
            int popupImageResourceId,
            PointF popupOrigin) {
        TutorialScreenFragment tutorialScreenFragment = new TutorialScreenFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putInt(ARG_SCREEN_CONTENT_ID, screenContentResourceId);
        args.putInt(ARG_POPUP_ID, popupImageResourceId);
        // Leaving both keys out is how "no origin" reaches onCreate, which checks for both of
        // them.
        if (popupOrigin != null) {
            args.putFloat(ARG_POPUP_ORIGIN_X, popupOrigin.x);
            args.putFloat(ARG_POPUP_ORIGIN_Y, popupOrigin.y);
        }
        tutorialScreenFragment.setArguments(args);

        return tutorialScreenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mSubtitle = getArguments().getString(ARG_SUBTITLE);
            mScreenContentResourceId = getArguments().getInt(ARG_SCREEN_CONTENT_ID);
            mPopupImageResourceId = getArguments().getInt(ARG_POPUP_ID);
            // A point is built only when both coordinates are present, so mPopupOrigin otherwise
            // keeps its earlier value.
            if (getArguments().containsKey(ARG_POPUP_ORIGIN_Y) && getArguments().containsKey(ARG_POPUP_ORIGIN_X)) {
                mPopupOrigin = new PointF(getArguments().getFloat(ARG_POPUP_ORIGIN_X), getArguments().getFloat(ARG_POPUP_ORIGIN_Y));
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container attaches the returned view itself, so the layout is not added to it here.
        View layout = inflater.inflate(R.layout.fragment_tutorial_screen, container, false);

        mTitleTextView = (TextView) layout.findViewById(R.id.fragment_tutorial_screen_tv_title);
        mSubtitleTextView = (TextView) layout.findViewById(R.id.fragment_tutorial_screen_tv_subtitle);
        mScreenContentImageView = (ImageView) layout.findViewById(R.id.fragment_tutorial_screen_iv_screen);
        mPopupImageView = (ImageView) layout.findViewById(R.id.fragment_tutorial_screen_iv_popup);

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleTextView.setText(mTitle);
        mSubtitleTextView.setText(mSubtitle);
        mScreenContentImageView.setImageResource(mScreenContentResourceId);
        // INVISIBLE rather than GONE keeps the popup in layout, so it is still measured and
        // animatePopUp can centre it.
        mPopupImageView.setVisibility(View.INVISIBLE);
        mPopupImageView.setImageResource(mPopupImageResourceId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The popup's scale-in replays every time this page resumes, not just the first time it is
        // shown. It is posted so that it runs once the views have been laid out, as it places the
        // popup from their measured sizes.
        mPopupImageView.post(new Runnable() {
            @Override
            public void run() {
                animatePopUp();
            }
        });
    }

    public int getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public int getScreenContentResourceId() {
        return mScreenContentResourceId;
    }

    public void setScreenContentResourceId(int screenContentResourceId) {
        mScreenContentResourceId = screenContentResourceId;
    }

    public int getPopupImageResourceId() {
        return mPopupImageResourceId;
    }

    public void setPopupImageResourceId(int popupImageResourceId) {
        mPopupImageResourceId = popupImageResourceId;
    }

    public PointF getPopupOrigin() {
        return mPopupOrigin;
    }

    public void setPopupOrigin(PointF popupOrigin) {
        mPopupOrigin = popupOrigin;
    }

    public void animatePopUp() {
        // An id of 0 means this page has no popup, and nothing is shown or animated.
        if (mPopupImageResourceId != 0) {
            // Clears any earlier run so the scale-in starts from the beginning on every resume.
            mPopupImageView.clearAnimation();

            // When setting the margin, we need to take into account the difference between where
            // the image is placed and where the top-left corner is placed.
            mPopupImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Both rules pin the popup's top-left corner to the screen image's top-left corner, so
            // the margins below are offsets inside that image.
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.fragment_tutorial_screen_iv_screen);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.fragment_tutorial_screen_iv_screen);
            // The origin is a fraction of the image size, minus half the popup size to centre it;
            // e.g. a 400 px wide image, x 0.25 and a 61 px popup give 100 - 30 = 70, since 61 / 2
            // is integer division, and the cast truncates.
            int marginLeft = (int) (mScreenContentImageView.getMeasuredWidth() * mPopupOrigin.x - mPopupImageView.getMeasuredWidth() / 2);
            int marginTop = (int) (mScreenContentImageView.getMeasuredHeight() * mPopupOrigin.y - mPopupImageView.getMeasuredHeight() / 2);

            params.setMargins(marginLeft, marginTop, 0, 0);
            mPopupImageView.setLayoutParams(params);
            // Scales from nothing to full size around a pivot at the popup's centre, given in
            // pixels.
            mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, mPopupImageView.getMeasuredWidth() / 2, mPopupImageView.getMeasuredHeight() / 2);
            mScaleAnimation.setDuration(500);

            // With its default start time, the animation begins on the next frame the popup draws.
            mPopupImageView.setAnimation(mScaleAnimation);
        }
    }

    /**
     * Terminates the popup animation (if any) and hides the popup view from
     * the screen.
     */
    public void hidePopup() {
        // Stays null until animatePopUp has run once with a popup, so before that this method does
        // nothing.
        if (mScaleAnimation != null) {
            // Stop any animation.
            if (! mScaleAnimation.hasEnded()) {
                mPopupImageView.clearAnimation();
            }

            // Remove the view from the screen.
            if (mPopupImageView.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the popup measured for the next animatePopUp on resume.
                mPopupImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
