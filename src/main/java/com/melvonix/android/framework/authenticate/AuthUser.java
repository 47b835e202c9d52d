package com.melvonix.android.framework.authenticate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvonix.android.framework.authenticate.identity.Identity;
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate;
import com.melvonix.android.framework.authenticate.identity.IdentityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in user's identities, optional profile and session. Only one instance at a time
 * is exposed through current().
 */
public final class AuthUser<T extends Identity> {
    private final List<T> mIdentities;
    private Person mPerson;

    private AuthSession mSession;

    /**
     * Built when the class loads, so the framework's identity delegate must already be set by
     * then. withSession replaces this instance rather than changing it, so a reference taken
     * earlier from current() keeps the old state.
     */
    private static AuthUser sCurrent = new AuthUser<>(null);

    // region Init
    private AuthUser(@Nullable AuthSession session) {
        mIdentities = new ArrayList<>();

        // Set and load saved Identities
        mSession = session;
        // Called from the constructor, including the static initializer above.
        loadSavedIdentities();
    }

    public static AuthUser current() {
        return sCurrent;
    }

    /**
     * Package-private. It swaps the current user without handing the session to AuthFramework,
     * unlike becomeUser.
     */
    static AuthUser withSession(@Nullable AuthSession session) {
        sCurrent = new AuthUser(session);

        return sCurrent;
    }

    /**
     * The session is given to the framework, which builds the new current user with the saved
     * identities and, for a session that is not the current one, sends ACTION_SESSION_CHANGED.
     */
    public static void becomeUser(@NonNull AuthSession session) {
        AuthFramework.setSession(session);
    }

    public AuthSession getSession() {
        return mSession;
    }
    // endregion

    // region Helpers
    private IdentityDelegate getDelegateForIdentityType(@NonNull IdentityType type) {
        IdentityDelegate delegate = AuthFramework.shared().getIdentityDelegate();
        if (!delegate.isIdentityTypeSupported(type)) {
            throw new IllegalStateException("IdentityDelegate for " + type.name() + " not supported");
        }

        return AuthFramework.shared().getIdentityDelegate();
    }

    /**
     * Saves the current identities for this user through the identity delegate.
     */
    private void saveIdentities() {
        AuthFramework.shared().getIdentityDelegate().saveIdentities(mIdentities);
    }

    /**
     * Loads the saved identities for this user from the identity delegate.
     */
    private void loadSavedIdentities() {
        // Replaces the in-memory list with whatever the delegate has stored.
        List<T> identities = AuthFramework.shared().getIdentityDelegate().getSavedIdentities();
        mIdentities.clear();
        mIdentities.addAll(identities);
    }
    // endregion

    /**
     * Checks if the current instance of the AuthUser represents an anonymous user, i.e. there is no
     * identities registered for this user.
     *
     * @return {@code true} if the current instance of the user is anonymous, otherwise {@code false}.
     */
    public boolean isAnonymous() {
        // An empty list triggers a reload from the delegate, so the answer reflects stored
        // identities even if none were loaded at construction.
        if (mIdentities.size() == 0) {
            mIdentities.addAll(AuthFramework.shared().getIdentityDelegate().getSavedIdentities());
        }

        return (mIdentities.size() == 0);
    }

    /**
     * Associates a profile with the current instance of the user.
     * @param person The profile that is associated with the user. Cannot be {@code null}.
     */
    public void associateWith(@NonNull Person person) {
        mPerson = person;

        // Update profile with ProfileProvider
        AuthFramework.shared().getProfileProvider().onUpdateProfile(person);
    }

    /**
     * Gets the profile associated with the current instance of the user.
     * @return The profile associated with the user or {@code null} if no such profile exists.
     */
    public Person getProfile() {
        return mPerson;
    }

    /**
     * A null list is treated as empty. The result is saved immediately, so passing null also
     * clears the stored identities.
     */
    public void setIdentities(List<T> identities) {
        mIdentities.clear();
        if (identities != null) {
            mIdentities.addAll(identities);
        }

        // Save currently set identities
        saveIdentities();
    }

    @NonNull
    public List<Identity> getExistingIdentities(@NonNull IdentityType identityType) {
        List<Identity> matchingIdentities = new ArrayList<>();

        // Same reload-on-empty as isAnonymous.
        if (mIdentities.size() == 0) {
            mIdentities.addAll(AuthFramework.shared().getIdentityDelegate().getSavedIdentities());
        }

        // Add the first matching existing identity with the specified identity type
        for (T identity : mIdentities) {
            if (identity.getIdentityType() == identityType) {
                matchingIdentities.add(identity);
                break;
            }
        }

        return matchingIdentities;
    }

    public void addIdentity(@NonNull final T identity, @Nullable final IdentityDelegate.CompletionListener listener) {
        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        // The identity joins the list and is saved only after the delegate reports success, and
        // only if the delegate made no new current user, which then holds the identities it set.
        // The caller's listener runs in both cases with the delegate's error.
        delegate.addIdentity(identity, this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                // Add the identity to the user if there is no error and save it
                if (error == null && sCurrent == AuthUser.this) {
                    mIdentities.add(identity);

                    // Save currently set identities
                    saveIdentities();
                }

                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    public void updateIdentity(@NonNull final Identity identity, @Nullable final IdentityDelegate.CompletionListener listener) {
        final IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        delegate.updateIdentity(identity, this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                // The passed identity is not added to the list here. Only the existing list is
                // saved.
                if (error == null) {
                    // Save currently set identities
                    saveIdentities();
                }

                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    /**
     * Removal uses Identity.equals, so any identity with the same type and identifier is dropped.
     * The list is saved even if nothing matched.
     */
    public void removeIdentity(@NonNull T identity) {
        // Fails if the identity type is not supported
        getDelegateForIdentityType(identity.getIdentityType());

        // Remove the identity from the list
        mIdentities.remove(identity);

        // Save currently set identities
        saveIdentities();
    }

    public void resendChallengeForIdentity(@NonNull T identity, @Nullable IdentityDelegate.CompletionListener listener) {
        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        // The caller's listener goes straight to the delegate, and nothing is saved locally.
        delegate.resendChallengeForIdentity(identity, listener);
    }

    public void verifyIdentity(@NonNull final T identity, @NonNull final String challenge, @Nullable final IdentityDelegate.CompletionListener listener) {
        // Set before the delegate call and reset to false on any error. The list is saved only on
        // success.
        identity.verified = true;

        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        delegate.verifyIdentity(identity, challenge, this, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                if (error != null) {
                    identity.verified = false;
                }

                // Save currently set identities
                if (error == null) {
                    saveIdentities();
                }

                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    /**
     * Changes the challenge for the user from the specified challenge to the new challenge.
     * @param identity The identity that is intended to have its challenge changed. Cannot be {@code null}.
     * @param fromChallenge The existing challenge for the identity.
     * @param toChallenge The new challenge
     * @param invalidateSessions If set to {@code true}, it invalidates existing sessions (except
     *                           current session);  if {@code false}, don't do anything to existing
     *                           sessions.
     */
    public void changeChallengeForIdentity(@NonNull T identity, @NonNull String fromChallenge, @NonNull String toChallenge, boolean invalidateSessions, @Nullable final IdentityDelegate.CompletionListener listener) {
        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        delegate.changeChallengeForIdentity(identity, fromChallenge, toChallenge, invalidateSessions, new IdentityDelegate.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthError error) {
                // Save currently set identities
                if (error == null) {
                    saveIdentities();
                }

                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }

    public void resetChallengeForIdentity(@NonNull final T identity, @Nullable final IdentityDelegate.CompletionListener listener) {
        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        // The caller's listener goes straight to the delegate, and nothing is saved locally.
        delegate.resetChallengeForIdentity(identity, listener);
    }

    public void loginWithIdentity(@NonNull T identity, @Nullable final IdentityDelegate.LoginListener listener) {
        IdentityDelegate delegate = getDelegateForIdentityType(identity.getIdentityType());
        delegate.loginWithIdentity(identity, new IdentityDelegate.LoginListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                // The user is logged in if there is a valid user session
                if (session != null) {
                    // Update the current session to the new session
                    mSession = session;

                    // Update and sync the user with the saved identities
                    loadSavedIdentities();
                }

                if (listener != null) {
                    listener.onComplete(session, error);
                }
            }
        });
    }

    public void logout(@Nullable final IdentityDelegate.CompletionListener listener) {
        // Local state is cleared whatever the clear-session result is. The error is only passed on
        // to the listener.
        AuthFramework.clearSession(new SessionProvider.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                // Logout the user from the SDK
                mSession = null;
                mPerson = null;

                // Clear the saved identities
                mIdentities.clear();

                // Save the cleared identities
                saveIdentities();

                if (listener != null) {
                    listener.onComplete(error);
                }
            }
        });
    }
}
