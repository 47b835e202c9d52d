package com.melvonix.android.framework.authenticate;

import com.melvonix.android.framework.volley.JsonRepresentation;

/**
 * The profile associated with an {@link AuthUser}, stored and restored through its JSON form.
 */
public interface Person extends JsonRepresentation {
}
