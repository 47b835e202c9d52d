/*
 * A phone identity whose identifier joins the country code and the number with no separator; for
 * example, "1" and "5551234" give "15551234".
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;

import com.melvonix.android.framework.util.StringUtils;

public class PhoneIdentity extends Identity {

    private String mCountryCode;
    private String mPhoneNumber;

    public PhoneIdentity(@NonNull String countryCode, @NonNull String phoneNumber) {
        mCountryCode = countryCode;
        mPhoneNumber = phoneNumber;
    }

    @Override
    @NonNull
    public IdentityType getIdentityType() {
        return IdentityType.PHONE;
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return String.format("%s%s", mCountryCode, mPhoneNumber);
    }

    @Override
    public boolean isValid() {
        // Both parts must be non-empty before the joined identifier goes to StringUtils.isPhone.
        // Because equality uses the joined form, "1" with "23" equals "12" with "3".
        return (!mCountryCode.isEmpty() && !mPhoneNumber.isEmpty() && StringUtils.isPhone(getIdentifier()));
    }
}
