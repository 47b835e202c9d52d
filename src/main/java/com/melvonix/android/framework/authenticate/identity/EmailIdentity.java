/*
 * An email identity whose identifier is exactly the address given to the constructor and whose
 * type is always EMAIL.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;

import com.melvonix.android.framework.util.StringUtils;

public class EmailIdentity extends Identity {
    private String mEmailAddress;

    public EmailIdentity(@NonNull String emailAddress) {
        mEmailAddress = emailAddress;
    }

    @Override
    @NonNull
    public IdentityType getIdentityType() {
        return IdentityType.EMAIL;
    }

    @Override
    @NonNull
    public String getIdentifier() {
        return mEmailAddress;
    }

    @Override
    public boolean isValid() {
        // An empty address fails before StringUtils.isEmail is called; otherwise validity is
        // whatever that format check returns.
        return (!mEmailAddress.isEmpty() && StringUtils.isEmail(mEmailAddress));
    }
}
