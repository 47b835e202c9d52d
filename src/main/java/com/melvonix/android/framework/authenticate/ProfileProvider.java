package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Caches the signed-in user's profile across launches and drops it on sign-out.
 */
public interface ProfileProvider {

    @Nullable
    Person getCachedProfile();

    void onUpdateProfile(@NonNull Person person);

    void clearProfile();
}
