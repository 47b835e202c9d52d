package com.melvonix.android.framework.authenticate;

import android.support.annotation.Nullable;

/**
 * Auth Error class
 */
public class AuthError extends Exception {
    /**
     * Null until a subclass or code in this package calls setErrorType.
     */
    private ErrorType mErrorType;
    private String mMessage;

    public AuthError(@Nullable String detailMessage) {
        super(detailMessage);
    }

    /**
     * Return the error type.
     *
     * @return
     * @see com.melvonix.android.framework.authenticate.AuthError.ErrorType
     */
    public ErrorType getErrorType() {
        return mErrorType;
    }

    protected void setErrorType(ErrorType errorType) {
        mErrorType = errorType;
    }

    protected void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        // A message set through setMessage takes precedence over the one passed to the
        // constructor.
        return mMessage != null ? mMessage : super.getMessage();
    }

    /**
     * Different type of error
     */
    public enum ErrorType {
        /**
         * Identity is not found
         */
        IDENTITY_NOT_FOUND,
        /**
         * Invalid challenge
         */
        INVALID_CHALLENGE,
        /**
         * Identity taken
         */
        IDENTITY_TAKEN,
        /**
         * Unknown error
         */
        UNKNOWN
    }
}
