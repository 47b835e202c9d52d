/*
 * A username and password identity: the username is the identifier and the password is stored in
 * the inherited challenge field.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;

public class UserPassIdentity extends Identity {

    private String mIdentifier;

    public UserPassIdentity(@NonNull String username, @NonNull String password) {
        mIdentifier = username;
        challenge = password;
    }

    @Override
    @NonNull
    public IdentityType getIdentityType() {
        return IdentityType.USERPASS;
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public boolean isValid() {
        // Returns true for any input, including an empty username or password.
        return true;
    }
}
