/*
 * Keeps one process-wide controller that stores saved identities and a cached profile as JSON
 * strings in a single private preferences file, and forwards identity requests to the shared REST
 * client. Saved identities go out through OrchestraIdentity.toJson and come back through
 * OrchestraIdentity.updateWithJson, with the current user's profile supplying a profile uuid to
 * entries that lack one. The cached profile is written by onUpdateProfile, rebuilt by
 * getCachedProfile and erased together with the identities by clearProfile. Request results reach
 * the caller's listener with any request error mapped through OrchestraAuthError.from. shared must
 * be called first, since it sets the context every method reads.
 */
package com.melvonix.android.framework.orchestra.identity

import android.content.Context

import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.Person
import com.melvonix.android.framework.authenticate.ProfileProvider
import com.melvonix.android.framework.authenticate.identity.IdentityDelegate
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.orchestra.OrchestraAuthError
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.orchestra.installation.Installation
import com.melvonix.android.framework.volley.JsonRequestError

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton class for managing locally saved [OrchestraIdentity] objects
 * as well as performing identity-related API requests.
 */
class IdentitiesController private constructor() : ProfileProvider, IdentityDelegate<OrchestraIdentity> {

  /**
   * Only EMAIL and USERPASS report true; every other type is treated as unsupported.
   */
  override fun isIdentityTypeSupported(type: IdentityType): Boolean {
    return when (type) {
      IdentityType.EMAIL, IdentityType.USERPASS -> true
      else                                      -> false
    }
  }

  override fun getSavedIdentities(): List<OrchestraIdentity> {
    val sharedPrefs = context.getSharedPreferences(PrefsKey, Context.MODE_PRIVATE)
    val identities = ArrayList<OrchestraIdentity>()

    // With no stored string, for example before the first save, this returns an empty list.
    val identitiesString = sharedPrefs.getString(Identities, null)
    if (identitiesString != null) {
      val identitiesJson = JSONArray(identitiesString)
      for (i in 0 until identitiesJson.length()) {
        // Entries that are not JSON objects or have no "type" key are skipped.
        val identityJson = identitiesJson.optJSONObject(i)?.takeIf { it.has("type") && it.optString("type") != null }
        if (identityJson != null) {
          val typeName = identityJson.optString("type")
          // Stored names are lower case (toJson writes them that way), so "email" becomes EMAIL
          // here.
          val type = IdentityType.valueOf(typeName.toUpperCase())
          val identity = OrchestraIdentity(type)

          // try update with current profile
          val user = AuthUser.current()
          // The safe cast gives null when there is no current user or the profile is not an
          // OrchestraProfile, and then only the entry's own "user_profile_uuid" can set the
          // identity's profile uuid.
          val profile = user?.profile as? OrchestraProfile
          // If a field fails to parse, updateWithJson skips the steps after it, but the identity
          // is still added.
          identity.updateWithJson(identityJson, profile)
          identities.add(identity)
        }
      }
    }
    return identities
  }

  /**
   * The whole stored list is replaced, so callers pass every identity to keep, not just new ones.
   */
  override fun saveIdentities(identities: List<OrchestraIdentity>) {
    val identitiesJson = JSONArray()
    for (identity in identities) {
      val json = identity.toJson()
      // Identities whose toJson gives null are left out of the stored array.
      if (json != null) identitiesJson.put(json)
    }

    context.getSharedPreferences(PrefsKey, Context.MODE_PRIVATE)
      .edit()
      .putString(Identities, identitiesJson.toString())
      .apply()
  }

  /**
   * The AuthSession returned by the request is not passed on; the listener receives only the
   * mapped error.
   */
  override fun addIdentity(identity: OrchestraIdentity, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {
    OrchestraRestClient.shared(context).addIdentity(identity, user, object : OrchestraRestClient.ObjectRequestListener<AuthSession> {
      override fun onComplete(result: AuthSession?, error: JsonRequestError?) {
        listener.onComplete(OrchestraAuthError.from(error))
      }
    })
  }

  override fun updateIdentity(identity: OrchestraIdentity, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {
  }

  override fun changeChallengeForIdentity(identity: OrchestraIdentity, fromChallenge: String, toChallenge: String, invalidateSessions: Boolean, listener: IdentityDelegate.CompletionListener) {
    OrchestraRestClient.shared(context).changeChallenge(identity, fromChallenge, toChallenge, invalidateSessions, object : OrchestraRestClient.SimpleRequestListener {
      override fun onComplete(error: JsonRequestError?) {
        listener.onComplete(OrchestraAuthError.from(error))
      }
    })
  }

  override fun resetChallengeForIdentity(identity: OrchestraIdentity, listener: IdentityDelegate.CompletionListener) {
  }

  override fun resendChallengeForIdentity(identity: OrchestraIdentity, listener: IdentityDelegate.CompletionListener) {
  }

  override fun verifyIdentity(identity: OrchestraIdentity, challenge: String, user: AuthUser<*>, listener: IdentityDelegate.CompletionListener) {
  }

  /**
   * Unlike addIdentity, the session is handed to the listener along with the mapped error.
   */
  override fun loginWithIdentity(identity: OrchestraIdentity, listener: IdentityDelegate.LoginListener) {
    OrchestraRestClient.shared(context).loginWithIdentity(identity, object : OrchestraRestClient.ObjectRequestListener<AuthSession> {
      override fun onComplete(result: AuthSession?, error: JsonRequestError?) {
        listener.onComplete(result, OrchestraAuthError.from(error))
      }
    })
  }

  override fun getCachedProfile(): Person? {
    var person: Person? = null

    val sharedPrefs = context.getSharedPreferences(PrefsKey, Context.MODE_PRIVATE)
    val cachedProfileJsonString = sharedPrefs.getString(CachedProfile, null)
    if (cachedProfileJsonString != null) {
      val cachedProfileJson = JSONObject(cachedProfileJsonString)
      // The profile uuid comes from the stored "uuid" key, which is written first by
      // OrchestraProfile.toJson.
      val uuid = UUID.fromString(cachedProfileJson.optString("uuid"))
      val cachedProfile = OrchestraProfile(uuid)
      // This copies every stored key, "uuid" included, into the profile's details.
      cachedProfile.updateWithJson(cachedProfileJson)
      person = cachedProfile
    }

    return person
  }

  /**
   * Detaches the installation first, then drops the cached profile and its saved identities, so
   * the session made after a logout starts anonymous.
   */
  override fun clearProfile() {
    // reset installation -> no profile attached
    Installation.current(context).unlinkProfile(context)

    // remove from prefs
    val sharedPrefs = context.getSharedPreferences(PrefsKey, Context.MODE_PRIVATE)
    val editor = sharedPrefs.edit()
    // Both keys are removed through one editor, so they are written in the same commit.
    editor.remove(CachedProfile).remove(Identities).apply()
  }

  override fun onUpdateProfile(person: Person) {
    val json = person.toJson()

    val sharedPrefs = context.getSharedPreferences(PrefsKey, Context.MODE_PRIVATE)
    // This overwrites the previous cached profile, and getCachedProfile reads it back.
    sharedPrefs.edit().putString(CachedProfile, json.toString()).apply()
  }

  companion object {
    /**
     * Created lazily by the first call to shared and reused afterwards.
     */
    private var singleton: IdentitiesController? = null
    /**
     * Name of the preferences file that holds both the identities list and the cached profile.
     */
    private const val PrefsKey = "com.melvonix.orchestra"
    private const val Identities = "identities"
    private const val CachedProfile = "cachedProfile"
    /**
     * Replaced on every call to shared with the application context, so no Activity is kept alive.
     */
    private lateinit var context: Context

    fun shared(context: Context): IdentitiesController {
      if (singleton == null) {
        singleton = IdentitiesController()
      }

      IdentitiesController.context = context.applicationContext
      return singleton!!
    }
  }
}
