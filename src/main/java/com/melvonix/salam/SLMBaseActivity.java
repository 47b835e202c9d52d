package com.melvonix.salam;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.melvonix.android.framework.BaseActivity;

/**
 * Base of the app's activities: remembers the screen name the analytics events carry.
 */
public class SLMBaseActivity extends BaseActivity {

    private String mScreenName;

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void trackOpenScreen(String screenName) {
        TagManager.getInstance(this).getDataLayer().pushEvent("openScreen", DataLayer.mapOf("screenName", screenName));
    }
}
