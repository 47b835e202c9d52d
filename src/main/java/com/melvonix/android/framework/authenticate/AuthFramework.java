/*
 * Keeps one process-wide authentication setup: a session provider, a profile provider and an
 * identity delegate, each starting as a built-in default, and links them to the current AuthUser.
 * initializeFramework must run first, because shared() and the static session methods read the
 * single instance. enableSessions, enableProfile and handleIdentitiesWith then swap in real
 * providers, and enableProfile's check depends on whether enableSessions ran before it. Session
 * changes go through setSession, which caches the session and broadcasts ACTION_SESSION_CHANGED;
 * clearSession deletes the session, clears the profile, broadcasts ACTION_SESSION_REMOVED and then
 * starts a fresh session.
 */
package com.melvonix.android.framework.authenticate;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.melvonix.android.framework.authenticate.identity.Identity;
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate;
import com.melvonix.android.framework.authenticate.identity.IdentityType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton object
 *
 *
 * For {@link IdentityDelegate}  implementation, See {@link DefaultIdentityDelegate}
 * For {@link ProfileProvider} implementation, See {@link DefaultProfileProvider}
 * For {@link SessionProvider} implementation, See {@link DefaultSessionProvider}
 *
 */
public final class AuthFramework {
    /**
     * Both actions are sent with LocalBroadcastManager.sendBroadcastSync, so receivers run before
     * the sending method goes on.
     */
    public static final String ACTION_SESSION_CHANGED = "sessionChangedAction";
    public static final String ACTION_SESSION_REMOVED = "sessionRemovedAction";

    /**
     * Set only by initializeFramework; newSession, setSession and clearSession read it without the
     * check in shared(), so calling them first throws NullPointerException.
     */
    private static AuthFramework sSharedInstance;
    private final Context mContext;
    private final Configuration mConfiguration = new Configuration();

    private AuthFramework(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Initialize framework with default configuration.
     *
     * @param applicationContext
     *
     * @return
     */
    public final static AuthFramework initializeFramework(@NonNull Context applicationContext) {
        // Each call builds a new instance with a fresh default Configuration, dropping the
        // providers enabled on the previous one.
        sSharedInstance = new AuthFramework(applicationContext);
        return sSharedInstance;
    }

    public static AuthFramework shared() {
        if (sSharedInstance == null) {
            throw new IllegalStateException("Missed out AuthFramework.initializeFramework() method in Application.onCreate()?");
        }
        return sSharedInstance;
    }

    /**
     * Create a new session
     *
     * @param listener
     *
     * @return
     */
    public static AuthFramework newSession(@NonNull final SessionProvider.CompletionListener listener) {
        // Forwards the current provider's result to the caller as is; with the default provider
        // the listener runs before newSession returns.
        sSharedInstance.mConfiguration.sessionProvider.createSession(new SessionProvider.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                listener.onComplete(session, error);
            }
        });
        return sSharedInstance;
    }

    /**
     *  Set the current session.
     *
     * @param session
     */
    static AuthFramework setSession(@NonNull AuthSession session) {
        // Same session as the current one: update and cache it without sending a change event
        if (AuthUser.current().getSession() != null && AuthUser.current().getSession().getUniqueIdentifier().equalsIgnoreCase(session.getUniqueIdentifier())) {
            // Update with new association (current person with new session)
            Person person = AuthUser.current().getProfile();
            // The profile is read first so that it can be re-associated after withSession; ids
            // compare case-insensitively, so "ABC" after "abc" takes this path.
            AuthUser.withSession(session);
            if (person != null) {
                AuthUser.current().associateWith(person);
            }
            // cache session
            sSharedInstance.mConfiguration.sessionProvider.cacheSession(session);

            // Returning here skips the broadcast: only a first session, or one with a different
            // id, announces a change.
            return sSharedInstance;
        }

        // Link new session with current person
        AuthUser.withSession(session);
        // cache session
        sSharedInstance.mConfiguration.sessionProvider.cacheSession(session);

        // Send session change event
        Intent intent = new Intent(ACTION_SESSION_CHANGED);
        // Receivers see the new session already linked and cached.
        LocalBroadcastManager.getInstance(sSharedInstance.mContext).sendBroadcastSync(intent);

        return sSharedInstance;
    }

    /**
     * Delete current session
     *
     * @param listener
     */
    public static void clearSession(@Nullable final SessionProvider.CompletionListener listener) {
        // Steps run in order once deletion reports back, whatever error it reports: clear profile,
        // broadcast removal, create a session, set it, notify the caller.
        sSharedInstance.mConfiguration.sessionProvider.deleteSession(new SessionProvider.CompletionListener() {
            @Override
            public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                // remove current profile
                sSharedInstance.mConfiguration.profileProvider.clearProfile();

                // Send session removed event
                Intent intent = new Intent(ACTION_SESSION_REMOVED);
                LocalBroadcastManager.getInstance(sSharedInstance.mContext).sendBroadcastSync(intent);

                // create a new session
                AuthFramework.newSession(new SessionProvider.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                        if (session != null) {
                            // setSession broadcasts ACTION_SESSION_CHANGED when the new id
                            // differs, so receivers get the removal and then the change.
                            AuthFramework.setSession(session);
                        }

                        if (listener != null) {
                            // The caller receives the replacement session or the creation error,
                            // not the deleted session; a null session skips setSession but still
                            // reaches the listener.
                            listener.onComplete(session, error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Start managing user session.
     *
     * @param sessionProvider
     *
     * @return
     */
    public AuthFramework enableSessions(@NonNull SessionProvider sessionProvider) {
        mConfiguration.sessionProvider = sessionProvider;
        // Start managing session
        AuthSession cachedSession = sessionProvider.getCachedSession();
        // A cached session is linked directly, without recaching or broadcasting; only a newly
        // created one goes through setSession.
        if (cachedSession != null) {
            // link cached session
            AuthUser.withSession(cachedSession);
        } else {
            // create a new session and link to current person
            newSession(new SessionProvider.CompletionListener() {
                @Override
                public void onComplete(@Nullable AuthSession session, @Nullable AuthError error) {
                    if (session != null) {
                        AuthFramework.setSession(session);
                    }
                }
            });
        }
        return this;
    }

    public AuthFramework enableProfile(@NonNull ProfileProvider profileProvider) {
        // If using default session provider, do not associate with current person.
        if (mConfiguration.sessionProvider instanceof DefaultSessionProvider) {
            // Tests whichever session provider is set at this moment, so calling enableProfile
            // before enableSessions calls withSession(null) even if a real provider is enabled
            // later.
            AuthUser.withSession(null);
        }
        mConfiguration.profileProvider = profileProvider;
        Person cachedProfile = mConfiguration.profileProvider.getCachedProfile();
        if (cachedProfile != null) {
            AuthUser.current().associateWith(cachedProfile);
        }
        return this;
    }

    public AuthFramework handleIdentitiesWith(@NonNull IdentityDelegate identityDelegate) {
        mConfiguration.identityDelegate = identityDelegate;
        return this;
    }

    public ProfileProvider getProfileProvider() {
        return mConfiguration.profileProvider;
    }

    public IdentityDelegate getIdentityDelegate() {
        return mConfiguration.identityDelegate;
    }

    /**
     * Default delegate: supports no identity type, returns a new empty list, and its other methods
     * do nothing and never call their listeners.
     */
    private static class DefaultIdentityDelegate implements IdentityDelegate {

        @Override
        public boolean isIdentityTypeSupported(@NonNull IdentityType type) {
            return false;
        }

        @Override
        public List<Identity> getSavedIdentities() {
            return new ArrayList<Identity>();
        }

        @Override
        public void saveIdentities(List identities) {

        }

        @Override
        public void addIdentity(@NonNull Identity identity, @NonNull AuthUser authUser, @Nullable CompletionListener listener) {

        }

        @Override
        public void verifyIdentity(@NonNull Identity identity, @NonNull String challenge, @NonNull AuthUser authUser, @Nullable CompletionListener listener) {

        }

        @Override
        public void updateIdentity(@NonNull Identity identity, @NonNull AuthUser authUser, @Nullable CompletionListener listener) {

        }

        @Override
        public void resendChallengeForIdentity(@NonNull Identity identity, @Nullable CompletionListener listener) {

        }

        @Override
        public void changeChallengeForIdentity(@NonNull Identity identity, @NonNull String currentChallenge, @NonNull String newChallenge, boolean invalidateRelatedSessions, @Nullable CompletionListener listener) {

        }

        @Override
        public void resetChallengeForIdentity(@NonNull Identity identity, @Nullable CompletionListener listener) {

        }

        @Override
        public void loginWithIdentity(@NonNull Identity identity, @Nullable LoginListener listener) {

        }
    }

    /**
     * Default profile provider: never holds a cached profile and ignores updates and clears.
     */
    private static class DefaultProfileProvider implements ProfileProvider {

        @Override
        @Nullable
        public Person getCachedProfile() {
            return null;
        }

        @Override
        public void onUpdateProfile(@NonNull Person person) {

        }

        @Override
        public void clearProfile() {

        }
    }

    private static class DefaultSessionProvider implements SessionProvider {

        @Override
        public void createSession(@NonNull CompletionListener listener) {
            // A random lower-case UUID becomes the session id; the null token makes
            // isAuthenticated false.
            String randomUuid = UUID.randomUUID().toString().toLowerCase();
            listener.onComplete(new AuthSession(randomUuid, null), null);
        }

        @Override
        @Nullable
        public AuthSession getCachedSession() { // No cache support in default implementation
            return null;
        }

        @Override
        public void cacheSession(@Nullable AuthSession authSession) {

        }

        @Override
        public void deleteSession(@NonNull CompletionListener listener) {
            // Completes at once with no session and no error, so clearSession's whole chain runs
            // on the calling thread.
            listener.onComplete(null, null);
        }
    }

    private static class Configuration {
        @NonNull
        private SessionProvider sessionProvider = new DefaultSessionProvider();
        @NonNull
        private ProfileProvider profileProvider = new DefaultProfileProvider();
        @NonNull
        private IdentityDelegate identityDelegate = new DefaultIdentityDelegate();
    }
}
