package com.melvonix.salam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.melvonix.android.framework.BaseFragment;
import com.melvonix.salam.ui.ads.DFPAdvertisementViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's fragments: analytics events, a message dialog, and the host's app bar and
 * background.
 */
public class SLMBaseFragment extends BaseFragment implements DFPAdvertisementViewHolder.AdvertisementListener {

    public void trackUserAction(String eventCategory, String eventAction, String eventLabel) {
        trackUserAction(eventCategory, eventAction, eventLabel, null, "userAction");
    }

    /**
     * Touches no view, so it may be called off the main thread, also after the fragment has left
     * its activity.
     */
    public void trackUserAction(String eventCategory, String eventAction, String eventLabel,
                                @Nullable HashMap<String, Object> additionalAttributes, String eventName) {
        Activity activity = getActivity();
        Map<String, Object> attributes = DataLayer.mapOf(
                "screenName", activity instanceof SLMBaseActivity ? ((SLMBaseActivity) activity).getScreenName() : null,
                "eventCategory", eventCategory,
                "eventAction", eventAction,
                "eventLabel", eventLabel);
        if (additionalAttributes != null) {
            attributes.putAll(additionalAttributes);
        }
        TagManager.getInstance(activity).getDataLayer().pushEvent(eventName, attributes);
    }

    public void trackOpenScreen(String screenName) {
        ((SLMBaseActivity) getActivity()).trackOpenScreen(screenName);
    }

    public void popUpDialogMessage(@StringRes int titleResource, @StringRes int messageResource) {
        showSimpleDialog(titleResource, messageResource, R.string.ok, null);
    }

    /**
     * @param transparent whether the host's app bar shows the background through
     * @param showLogo    whether the app bar shows the logo instead of a title
     */
    public void setTransparentAppBar(boolean transparent, boolean showLogo) {
        ((MainActivity) getActivity()).setTransparentAppBar(transparent, showLogo);
    }

    public void setBackgroundResource(@DrawableRes int backgroundResource) {
        ((MainActivity) getActivity()).setBackgroundResource(backgroundResource);
    }

    /**
     * @param background the host's full-screen background; null clears it
     */
    public void setBackgroundBitmap(@Nullable Bitmap background) {
        ((MainActivity) getActivity()).setBackgroundBitmap(background);
    }

    @Override
    public void onAdvertisementDismiss() {
    }

    @Override
    public void onAdvertisementLoadError(int errorCode) {
    }

    @Override
    public void onAdvertisementOpen() {
    }
}
