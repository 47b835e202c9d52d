/*
 * Defines where sessions are read from a cache, stored, and created or deleted asynchronously,
 * with each result passed to a callback that carries a session, an error, or both.
 */
package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface SessionProvider {

    // region Callbacks
    interface CompletionListener {
        /**
         * AuthUser's logout clears its own state whenever this fires, whatever the error.
         */
        void onComplete(@Nullable AuthSession session, @Nullable AuthError error);
    }
    // endregion

    @Nullable
    AuthSession getCachedSession();
    void cacheSession(@NonNull AuthSession session);

    void createSession(@NonNull CompletionListener listener);
    void deleteSession(@NonNull CompletionListener listener);
}
