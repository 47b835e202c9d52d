package com.melvonix.android.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtils {

    /**
     * The intent that opens this app's page in the system settings ("App info"), where the user
     * can grant a permission that was denied with "never ask again".
     */
    public static Intent getApplicationSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
