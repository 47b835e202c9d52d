/*
 * Models one login identity, such as an email or username-and-password pair, with its uuid, owning
 * profile uuid, activation and verification flags. updateWithJson fills an identity from stored or
 * server JSON, and toJson writes the same keys back, with the type name in lower case.
 */
package com.melvonix.android.framework.orchestra.identity

import com.melvonix.android.framework.authenticate.identity.Identity
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.util.StringUtils

import java.util.UUID

import org.json.JSONObject

/**
 * The identifier and challenge default to empty strings, and the uuid stays random until
 * updateWithJson reads one.
 */
class OrchestraIdentity(type: IdentityType, identifier: String = "", challenge: String = "") : Identity() {
  var isActivated = false
  private var userProfileUuid: UUID? = null

  var uuid: UUID = UUID.randomUUID()
  private var identifier: String = identifier
  override fun getIdentifier() = identifier

  init {
    this.challenge = challenge
  }

  private var identityType: IdentityType = type
  override fun getIdentityType() = identityType

  /**
   * Only EMAIL and PHONE identifiers are format-checked; any other type counts as valid.
   */
  override fun isValid(): Boolean = when (identityType) {
      IdentityType.EMAIL -> StringUtils.isEmail(identifier)
      IdentityType.PHONE -> StringUtils.isPhone(identifier)
      else               -> true
    }

  fun updateWithJson(json: JSONObject, orchestraProfile: OrchestraProfile? = null) {
    // An IllegalArgumentException from a bad UUID or an unknown type name stops the later
    // assignments, and fields not yet reached keep their earlier values.
    try {
      uuid = UUID.fromString(json.optString("uuid"))
      userProfileUuid = if (json.has("user_profile_uuid")) {
        UUID.fromString(json.optString("user_profile_uuid"))
      } else {
        // When the JSON names no profile, the given profile's uuid is used; with neither, it
        // becomes null.
        orchestraProfile?.uuid
      }

      identityType = IdentityType.valueOf((json.optString("type") ?: "").toUpperCase())
      identifier = json.optString("identifier")
      // Server replies carry no challenge, so the one held is kept when the key is missing.
      challenge = json.optString("challenge", challenge)
      // Missing keys read as false.
      isActivated = json.optBoolean("is_activated")
      verified = json.optBoolean("verified")
    } catch (e: IllegalArgumentException) {
      // do nothing
    }
  }

  override fun toJson(): JSONObject? {
    val json = JSONObject()
    json.put("uuid", uuid.toString())
    // putOpt leaves the key out when no profile uuid is set.
    json.putOpt("user_profile_uuid", userProfileUuid?.toString())
    json.put("type", identityType.name.toLowerCase())
    json.put("identifier", identifier)
    json.put("challenge", challenge)
    json.put("verified", verified)
    json.put("is_activated", isActivated)
    return json
  }
}
