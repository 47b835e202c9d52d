/*
 * Base type for login identities. Subclasses supply the type, the identifier and a validity check,
 * and equality compares only type and identifier, which list lookups and removals depend on.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public abstract class Identity {

    public boolean verified;
    public String challenge;

    public Identity() {
        verified = false;
    }

    public Identity(@NonNull JSONObject jsonObject) {

    }

    @Nullable
    public JSONObject toJson() {
        return null;
    }

    @NonNull
    public abstract IdentityType getIdentityType();
    @NonNull
    public abstract String getIdentifier();
    public abstract boolean isValid();

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof Identity) {
            Identity anotherIdentity = (Identity) object;
            if (getIdentityType() == anotherIdentity.getIdentityType()) {
                result = getIdentifier().equals(anotherIdentity.getIdentifier());
            }
        }

        return result;
    }
}
