/*
 * Wraps an HTTP JSON API in a shared client whose calls each build a request, dispatch it on the
 * inherited request queue and report back through one of three listener interfaces. Authentication
 * calls turn a returned session token into an AuthSession and make it the current AuthUser. They
 * then attach a profile and identities parsed from the response, and store a bearer Authorization
 * header on the client. Each request builder created later re-reads the current session, so later
 * requests carry or drop that header. Installation, subscription and settings calls send or parse
 * JSON bodies without touching session state.
 */
package com.melvonix.android.framework.orchestra

import android.content.Context

import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.Person
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.orchestra.identity.OrchestraIdentity
import com.melvonix.android.framework.orchestra.identity.OrchestraProfile
import com.melvonix.android.framework.orchestra.installation.Installation
import com.melvonix.android.framework.orchestra.installation.Subscription
import com.melvonix.android.framework.orchestra.settings.Setting
import com.melvonix.android.framework.volley.JsonRequestError
import com.melvonix.android.framework.volley.JsonRestClient
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.framework.volley.RequestError

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * Extends JsonRestClient, which supplies the verb helpers, header storage and requestQueue used
 * throughout; the constructor is protected, so callers outside subclasses obtain the instance from
 * shared().
 */
class OrchestraRestClient protected constructor(context: Context) : JsonRestClient(context) {
    /**
     * Callback for calls that yield one object; on failure result is null, except in
     * updateProfile, which passes back the profile it was given together with the error.
     */
    interface ObjectRequestListener<T> {
        fun onComplete(result: T?, error: JsonRequestError?)
    }

    /**
     * Callback for calls that yield a list; the list parameter is non-null, and every error path
     * in this class passes an empty list.
     */
    interface ListRequestListener<T> {
        fun onComplete(list: ArrayList<T>, error: JsonRequestError?)
    }

    /**
     * Callback for calls with no payload; a null error means the request succeeded.
     */
    interface SimpleRequestListener {
        fun onComplete(error: JsonRequestError?)
    }

    companion object {
        /**
         * Holds the instance created by shared(); once set it is never replaced.
         */
        private var singleton: OrchestraRestClient? = null

        /**
         * Creates the client on the first call only; the context given on later calls is ignored,
         * so the first caller's context is the one passed to JsonRestClient.
         */
        fun shared(context: Context): OrchestraRestClient {
            if (singleton == null) {
                singleton = OrchestraRestClient(context)
            }
            return singleton!!
        }
    }

    /**
     * Set once at construction, so the application key read from Orchestrate at that moment stays
     * among the client's headers.
     */
    init {
        putHeader("X-Application-Key", Orchestrate.applicationKey)
    }

    /**
     * Resolves relative paths such as "identity/session" against the base URL from Orchestrate,
     * read on each call rather than cached here.
     */
    override fun getBaseUrl(): String {
        return Orchestrate.baseUrl
    }

    /**
     * Runs as each request builder is made, after the parent's setup, and syncs the stored
     * Authorization header with the current session: a session with token "abc" yields "Bearer
     * abc", and no session removes the header.
     */
    override fun onCreateRequestBuilder(builder: RequestBuilder) {
        super.onCreateRequestBuilder(builder)
        if (AuthUser.current().session != null) {
            putHeader("Authorization", "Bearer " + AuthUser.current().session!!.token)
        } else {
            removeHeader("Authorization")
        }
    }

    /**
     * Asks the server for a session without credentials; the response may carry a session token
     * and a profile, each handled only if present, and the listener receives whatever session is
     * current afterwards.
     */
    fun createAnonymousSession(listener: ObjectRequestListener<AuthSession>) {
        POST("anonymous/session")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {

                    // The null fallback makes a missing key come back as null rather than a
                    // default string, so the check below can tell an absent token apart.
                    val sessionToken: String? = result.optString("session_token", null)
                    val profileJSON: JSONObject? = result.optJSONObject("profile")

                    if (sessionToken != null) {
                        // The response supplies only the token, so the session's own identifier is
                        // a fresh random UUID made on the client.
                        val session = AuthSession(
                            UUID.randomUUID().toString(), sessionToken
                        )
                        // Runs before the profile and header steps, which both read
                        // AuthUser.current() and so see the outcome of this call.
                        AuthUser.becomeUser(session)
                    }

                    if (profileJSON != null) {
                        // Only the uuid is read here; unlike the identity calls, the profile is
                        // not filled from the rest of its JSON. A malformed uuid string makes
                        // UUID.fromString throw inside this callback.
                        val profile = OrchestraProfile(
                            UUID.fromString(profileJSON.optString("uuid"))
                        )
                        AuthUser.current().associateWith(profile)
                    }

                    // The header comes from whatever session is current rather than from the token
                    // above, so a response without a token leaves an earlier session's token in
                    // the header.
                    val session: AuthSession? = AuthUser.current().session
                    if (session != null) {
                        putHeader("Authorization", "Bearer ${session.token}")
                    }

                    // The listener receives the current session, which is null when no token came
                    // back and no session existed before.
                    listener?.onComplete(AuthUser.current().session, null)
                }

                // Request failures are wrapped in JsonRequestError; no user state changes on this
                // path.
                override fun onError(error: RequestError) {
                    listener?.onComplete(null, JsonRequestError(error))
                }
            }).dispatchIn(requestQueue)
    }

    /**
     * Registers a new identity for the given user and, through login=true, asks the server to log
     * in with it; the success path mirrors loginWithIdentity.
     */
    fun addIdentity(
        identity: OrchestraIdentity, user: AuthUser<*>, listener: ObjectRequestListener<AuthSession>
    ) {
        val profile: Person? = user.profile
        // The user's profile JSON, if any, forms the base of the body, so profile fields travel
        // with the new identity; without a profile the body holds only the three identity fields.
        val bodyJSON: JSONObject = profile?.toJson() ?: JSONObject()

        // The type goes out as the lowercase enum name, the form the response parsing below turns
        // back with uppercase().
        bodyJSON.put("identifier", identity.identifier)
            .put("type", identity.identityType.name.lowercase())
            .put("challenge", identity.challenge)

        POST("identity")
            .putUrlParameter("login", "true")
            .setBody(bodyJSON)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {

                    val sessionToken: String? = result.optString("session_token", null)
                    val profileJSON: JSONObject? = result.optJSONObject("profile")
                    val identitiesJSONArray: JSONArray? = result.optJSONArray("identities")

                    if (sessionToken != null) {
                        val session = AuthSession(UUID.randomUUID().toString(), sessionToken)
                        AuthUser.becomeUser(session)

                        // Stores the new token as the bearer header right away, matching what
                        // onCreateRequestBuilder would derive from the new session.
                        putHeader("Authorization", "Bearer $sessionToken")
                    }

                    // Must run before the identities loop, which casts AuthUser.current().profile
                    // to OrchestraProfile; associating this profile first lets that cast see it.
                    if (profileJSON != null) {
                        val profile = OrchestraProfile(UUID.fromString(profileJSON.optString("uuid")))
                        profile.updateWithJson(profileJSON)
                        AuthUser.current().associateWith(profile)
                    }

                    if (identitiesJSONArray != null) {
                        val identities: ArrayList<OrchestraIdentity> = ArrayList()
                        for (i in 0 until identitiesJSONArray.length()) {
                            val identityJSON = identitiesJSONArray.optJSONObject(i)
                            // Maps the lowercase type back to its enum constant by uppercasing it;
                            // a type with no matching constant makes valueOf throw
                            // IllegalArgumentException.
                            val identity = OrchestraIdentity(
                                IdentityType.valueOf(identityJSON.optString("type").uppercase())
                            )
                            // Each identity is tied to the user's current profile, which is the
                            // one associated just above when the response included a profile.
                            identity.updateWithJson(
                                identityJSON, AuthUser.current().profile as OrchestraProfile
                            )
                            identities.add(identity)
                        }
                        // Hands the whole parsed list to the user in one call, and only when the
                        // response had an identities array; an empty array still passes an empty
                        // list.
                        AuthUser.current().setIdentities(identities)

                    }

                    // Reached after all state updates, so the listener sees session, profile and
                    // identities already in place.
                    listener?.onComplete(AuthUser.current().session, null)
                }

                override fun onError(error: RequestError) {
                    listener?.onComplete(null, JsonRequestError(error))
                }
            }).dispatchIn(requestQueue)
    }

    /**
     * Logs in with an existing identity, sending identifier, challenge and lowercase type as
     * separate body fields; the success path updates session, header, profile and identities in
     * the same order as addIdentity.
     */
    fun loginWithIdentity(
        identity: OrchestraIdentity, listener: ObjectRequestListener<AuthSession>
    ) {
        POST("identity/session")
            .putBody("identifier", identity.identifier)
            .putBody("challenge", identity.challenge)
            .putBody("type", identity.identityType.name.lowercase())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {

                    val sessionToken: String? = result.optString("session_token", null)
                    val profileJSON: JSONObject? = result.optJSONObject("profile")
                    val identitiesJSONArray: JSONArray? = result.optJSONArray("identities")

                    if (sessionToken != null) {
                        val session = AuthSession(UUID.randomUUID().toString(), sessionToken)
                        AuthUser.becomeUser(session)

                        putHeader("Authorization", "Bearer $sessionToken")
                    }

                    if (profileJSON != null) {
                        val profile = OrchestraProfile(UUID.fromString(profileJSON.optString("uuid")))
                        profile.updateWithJson(profileJSON)
                        AuthUser.current().associateWith(profile)
                    }

                    if (identitiesJSONArray != null) {
                        val identities: ArrayList<OrchestraIdentity> = ArrayList()
                        for (i in 0 until identitiesJSONArray.length()) {
                            val identityJSON = identitiesJSONArray.optJSONObject(i)
                            val identity = OrchestraIdentity(
                                IdentityType.valueOf(identityJSON.optString("type").uppercase())
                            )
                            identity.updateWithJson(identityJSON, AuthUser.current().profile as OrchestraProfile)
                            identities.add(identity)
                        }
                        AuthUser.current().setIdentities(identities)

                    }

                    listener?.onComplete(AuthUser.current().session, null)
                }

                override fun onError(error: RequestError) {
                    listener?.onComplete(null, JsonRequestError(error))
                }
            }).dispatchIn(requestQueue)
    }

    /**
     * Ends the session on the server; this method does not clear the local AuthUser, its session
     * or the stored Authorization header.
     */
    fun logout(listener: SimpleRequestListener) {
        DELETE("identity/session")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                // The response body is ignored; success is reported as a null error.
                override fun onSuccess(result: JSONObject) {
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(JsonRequestError(error))
                }
            }).dispatchIn(requestQueue)
    }

    /**
     * Sends the old and new challenge for an identity addressed by its uuid; nothing local changes
     * on success.
     */
    fun changeChallenge(
        identity: OrchestraIdentity, fromChallenge: String, toChallenge: String, invalidateSessions: Boolean, listener: SimpleRequestListener
    ) {
        // invalidateSessions travels as the URL parameter text "true" or "false" from
        // Boolean.toString.
        POST("identity/${identity.uuid}/challenge")
            .putUrlParameter("invalidate_sessions", invalidateSessions.toString())
            .putBody("old_challenge", fromChallenge)
            .putBody("challenge", toChallenge)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(JsonRequestError(error))
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Loads the signed-in user's profile; identities in the response are stored on AuthUser, while
     * the profile itself is only returned to the listener, not associated with the user.
     */
    fun fetchProfile(listener: ObjectRequestListener<OrchestraProfile>) {
        GET("profiles/me")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Identities are parsed before the profile below is built, so each is attached
                    // to the profile AuthUser already holds, not to the one being fetched.
                    val identitiesJSONArray: JSONArray? = result.optJSONArray("identities")
                    if (identitiesJSONArray != null) {
                        val identities: ArrayList<OrchestraIdentity> = ArrayList()
                        for (i in 0 until identitiesJSONArray.length()) {
                            val identityJSON = identitiesJSONArray.optJSONObject(i)
                            val identity = OrchestraIdentity(
                                IdentityType.valueOf(identityJSON.optString("type").uppercase())
                            )
                            identity.updateWithJson(identityJSON, AuthUser.current().profile as OrchestraProfile)
                            identities.add(identity)
                        }

                        AuthUser.current().setIdentities(identities)
                    }

                    // The response object is itself the profile, so its top-level uuid and fields
                    // are read.
                    val profile = OrchestraProfile(UUID.fromString(result.optString("uuid")))
                    profile.updateWithJson(result)

                    listener.onComplete(profile, null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(null, JsonRequestError(error))
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Sends the whole profile JSON as a PATCH to the profile's resource path, built from its
     * lowercase uuid text.
     */
    fun updateProfile(orchestraProfile: OrchestraProfile, listener: ObjectRequestListener<OrchestraProfile>) {
        PATCH("data/user_profiles/${orchestraProfile.uuid.toString().lowercase()}")
            .setBody(orchestraProfile.toJson())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Associates the profile only after the server accepts the change, so a failed
                    // update leaves the user's previous profile association in place.
                    AuthUser.current()?.let {
                        it.associateWith(orchestraProfile)
                    }
                    listener.onComplete(orchestraProfile, null)
                }

                // The caller gets back its own profile object along with the error, so result is
                // non-null here even on failure.
                override fun onError(error: RequestError) {
                    listener.onComplete(orchestraProfile, JsonRequestError(error))
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Registers an installation by posting its JSON; the listener is optional and the response
     * body is not read.
     */
    fun createInstallation(installation: Installation, listener: SimpleRequestListener?) {
        POST("installations")
            .setBody(installation.toJson())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    listener?.onComplete(null)
                }

                // Here the error parameter is nullable, and a null error is reported to the
                // listener as success.
                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(JsonRequestError(error))
                    } else {
                        listener?.onComplete(null)
                    }
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Updates the installation identified by its uuid with a PATCH carrying its full JSON.
     */
    fun updateInstallation(installation: Installation, listener: SimpleRequestListener?) {
        PATCH("installations/${installation.uuid.toString().lowercase()}")
            .setBody(installation.toJson())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    listener?.onComplete(null)
                }

                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(JsonRequestError(error))
                    } else {
                        listener?.onComplete(null)
                    }
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Sends DELETE to the user_profile_uuid sub-path of the installation rather than to the
     * installation itself.
     */
    fun unlinkUserFromInstallation(installation: Installation, listener: SimpleRequestListener?) {
        DELETE("installations/${installation.uuid.toString().lowercase()}/user_profile_uuid")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    listener?.onComplete(null)
                }

                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(JsonRequestError(error))
                    } else {
                        listener?.onComplete(null)
                    }
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Queries subscriptions through a named server-side scope whose parameter is the installation
     * uuid; results arrive in a "resource" array.
     */
    fun fetchSubscriptionsForInstallation(
        installation: Installation, listener: ListRequestListener<Subscription>?
    ) {
        // The bracketed parameter names nest as scope[name] and scope[params][installation_uuid],
        // here set to subscriptionsByInstallation and the installation's lowercase uuid.
        GET("data/installation_subscriptions")
            .putUrlParameter("scope[name]", "subscriptionsByInstallation")
            .putUrlParameter("scope[params][installation_uuid]", installation.uuid.toString().lowercase())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val subscriptions: ArrayList<Subscription> = ArrayList()
                    // A response without a "resource" array gives an empty list.
                    val resourceJSONArray: JSONArray = result.optJSONArray("resource") ?: JSONArray()
                    for (i in 0 until resourceJSONArray.length()) {
                        val subscriptionJSONObject = resourceJSONArray.optJSONObject(i)
                        val subjectUUIDString: String? =
                            subscriptionJSONObject.optString("subject_uuid", null)
                        val subjectType: String? = subscriptionJSONObject.optString("subject_type", null)
                        // Entries missing subject_uuid or subject_type are skipped rather than
                        // failing the list; an array of three entries where one lacks subject_type
                        // yields two subscriptions.
                        if (subjectUUIDString != null && subjectType != null) {
                            val subscription = Subscription(
                                subjectType,
                                UUID.fromString(subjectUUIDString),
                                subscriptionJSONObject.optString("related")
                            )
                            subscriptions.add(subscription)
                        }
                    }

                    // Success reports the list, possibly empty, with a null error.
                    listener?.onComplete(subscriptions, null)
                }

                // Both branches pass an empty list, so listeners can iterate without a null check;
                // a null error counts as an empty success.
                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(ArrayList(), JsonRequestError(error))
                    } else {
                        listener?.onComplete(ArrayList(), null)

                    }
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Subscribes the installation by posting the subscription's JSON under that installation's
     * path.
     */
    fun createSubscription(
        subscription: Subscription, forInstallation: Installation, listener: SimpleRequestListener?
    ) {
        POST("installations/${forInstallation.uuid.toString().lowercase()}/subscribe")
            .setBody(subscription.toJson())
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    listener?.onComplete(null)
                }

                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(JsonRequestError(error))
                    } else {
                        listener?.onComplete(null)
                    }
                }

            }).dispatchIn(requestQueue)
    }

    /**
     * Fetches settings for the Android platform, optionally narrowed by an app identifier, and
     * returns them as name and value pairs.
     */
    fun refreshSettings(appIdentifier: String?, listener: ListRequestListener<Setting>?) {
        // A null appIdentifier leaves the path ending in a slash, "settings/Android/", while
        // "app1" gives "settings/Android/app1".
        GET("settings/Android/${appIdentifier ?: ""}")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val settings: ArrayList<Setting> = ArrayList()
                    // A response without a "resource" array gives an empty list.
                    val resourceJSONArray: JSONArray = result.optJSONArray("resource") ?: JSONArray()
                    for (i in 0 until resourceJSONArray.length()) {
                        val settingJSONObject = resourceJSONArray.optJSONObject(i)
                        // Both name and value must be present for an entry to become a Setting; an
                        // entry with only a name is dropped.
                        val settingName: String? = settingJSONObject.optString("name", null)
                        val settingValue: String? = settingJSONObject.optString("value", null)
                        if (settingName != null && settingValue != null) {
                            val setting = Setting(settingName, settingValue)
                            settings.add(setting)
                        }
                    }

                    listener?.onComplete(settings, null)
                }

                // As with the other list calls, failure yields an empty list plus the wrapped
                // error, and a null error gives an empty list with no error.
                override fun onError(error: RequestError?) {
                    if (error != null) {
                        listener?.onComplete(ArrayList(), JsonRequestError(error))
                    } else {
                        listener?.onComplete(ArrayList(), null)
                    }
                }

            }).dispatchIn(requestQueue)

    }
}
