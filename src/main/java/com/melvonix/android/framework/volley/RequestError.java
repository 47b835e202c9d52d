/*
 * Wraps a failure as a VolleyError that can also carry a status code and the Volley error it came
 * from. The status code stays 0 unless the two-argument constructor or setStatusCode sets it. The
 * root error stays null unless the VolleyError constructor or setRootError supplies it.
 */
package com.melvonix.android.framework.volley;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;

public class RequestError extends VolleyError {

    public static interface UnexpectedError {
        int UNEXPECTED_RESPONSE = 1000;
    }

    private int mStatusCode;
    private VolleyError mRootError;

    public RequestError(@NonNull VolleyError error) {
        mRootError = error;
    }

    public RequestError(@NonNull String message) {
        super(message);
    }

    public RequestError(int statusCode, @NonNull String message) {
        this(message);

        mStatusCode = statusCode;
    }

    protected void setRootError(@Nullable VolleyError rootError) {
        mRootError = rootError;
    }

    @Nullable
    public VolleyError getRootError() {
        return mRootError;
    }

    protected void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
