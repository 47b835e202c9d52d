/*
 * Contract for the component that persists identities and performs each identity operation,
 * reporting results through callbacks. AuthUser checks isIdentityTypeSupported before each
 * operation. It saves identities itself after a successful add, update, verify or challenge
 * change.
 */
package com.melvonix.android.framework.authenticate.identity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvonix.android.framework.authenticate.AuthError;
import com.melvonix.android.framework.authenticate.AuthSession;
import com.melvonix.android.framework.authenticate.AuthUser;

import java.util.List;

public interface IdentityDelegate<T extends Identity> {

    interface CompletionListener {
        /**
         * A null error means success, and AuthUser saves identities only in that case.
         */
        void onComplete(@Nullable AuthError error);
    }

    interface LoginListener {
        /**
         * A non-null session means login succeeded; AuthUser then adopts it and reloads saved
         * identities even if an error is also passed.
         */
        void onComplete(@Nullable AuthSession session, @Nullable AuthError error);
    }

    boolean isIdentityTypeSupported(@NonNull IdentityType identityType);

    @NonNull
    List<T> getSavedIdentities();
    /**
     * AuthUser passes its own list here, and after logout an empty one.
     */
    void saveIdentities(List<T> identities);

    void addIdentity(@NonNull T identity, @NonNull AuthUser user, @NonNull CompletionListener listener);

    void updateIdentity(@NonNull T identity, @NonNull AuthUser user, @NonNull CompletionListener listener);

    void resendChallengeForIdentity(@NonNull T identity, @NonNull CompletionListener listener);

    void verifyIdentity(@NonNull T identity, @NonNull String challenge, @NonNull AuthUser user, @NonNull CompletionListener listener);

    void resetChallengeForIdentity(@NonNull T identity, @NonNull CompletionListener listener);

    void changeChallengeForIdentity(@NonNull T identity, @NonNull String fromChallenge, @NonNull String toChallenge, boolean invalidateSessions, @NonNull CompletionListener listener);

    void loginWithIdentity(@NonNull T identity, @NonNull LoginListener listener);
}
