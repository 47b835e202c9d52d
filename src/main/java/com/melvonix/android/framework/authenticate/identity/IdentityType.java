package com.melvonix.android.framework.authenticate.identity;

/**
 * The kinds of identity a user can sign in with. The names travel lower-cased on the wire.
 */
public enum IdentityType {
    EMAIL,
    PHONE,
    USERPASS
}
