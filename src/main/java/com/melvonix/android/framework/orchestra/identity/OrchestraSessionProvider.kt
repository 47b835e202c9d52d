/*
 * Supplies Orchestra sessions to the authentication layer: new anonymous sessions come from the
 * shared REST client, and the current session is stored as a string under the "session" key in a
 * private preferences file. Deleting clears that stored copy first, then asks the server to log
 * out. Both network results reach the caller's listener with errors converted by
 * OrchestraAuthError.from.
 */
package com.melvonix.android.framework.orchestra.identity

import android.content.Context
import android.util.Log

import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.SessionProvider
import com.melvonix.android.framework.orchestra.OrchestraAuthError
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.volley.JsonRequestError

internal class OrchestraSessionProvider(context: Context, enableAnonymousSessions: Boolean): SessionProvider {

    /**
     * The application context is kept so this long-lived provider does not hold on to an activity.
     */
    private val context = context.applicationContext
    private val isAnonymousSessionsEnabled = enableAnonymousSessions

    override fun createSession(listener: SessionProvider.CompletionListener) {
        if (!isAnonymousSessionsEnabled) {
            // With anonymous sessions disabled, the caller receives neither a session nor an
            // error.
            listener.onComplete(null, null)
            return
        }
        OrchestraRestClient.shared(context).createAnonymousSession(object : OrchestraRestClient.ObjectRequestListener<AuthSession> {
            override fun onComplete(result: AuthSession?, error: JsonRequestError?) {
                listener.onComplete(result, OrchestraAuthError.from(error))
            }
        })
    }

    override fun getCachedSession(): AuthSession? {
        context.getSharedPreferences("com.melvonix.orchestra", Context.MODE_PRIVATE).getString("session", null)?.let {
            // A stored empty string is treated the same as no cached session.
            if (it.isEmpty()) return null
            return AuthSession(it.toByteArray())
        }
        return null
    }

    override fun cacheSession(session: AuthSession) {
        context.getSharedPreferences("com.melvonix.orchestra", Context.MODE_PRIVATE).edit().apply {
            putString("session", String(session.bytes))
        }.apply()
    }

    override fun deleteSession(listener: SessionProvider.CompletionListener) {
        // The local copy is removed before the logout request, so it is gone whatever the server
        // replies.
        context.getSharedPreferences("com.melvonix.orchestra", Context.MODE_PRIVATE)
            .edit().remove("session").apply()

        OrchestraRestClient.shared(context).logout(object : OrchestraRestClient.SimpleRequestListener {
            override fun onComplete(error: JsonRequestError?) {
                Log.e("Orchestra: ", "Error while logging out: $error")
                listener.onComplete(null, OrchestraAuthError.from(error))
            }
        })
    }
}
