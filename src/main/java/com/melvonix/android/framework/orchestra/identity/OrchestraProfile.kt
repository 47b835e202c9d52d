/*
 * Holds a user profile as a uuid plus a free-form map of details that is filled from JSON, written
 * back to JSON and sent to the server by save.
 */
package com.melvonix.android.framework.orchestra.identity

import android.content.Context

import com.melvonix.android.framework.authenticate.Person
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.volley.JsonRequestError

import java.util.HashMap
import java.util.UUID

import org.json.JSONObject

open class OrchestraProfile(val uuid: UUID) : Person {
  private var details = HashMap<String, Any>()

  fun getDetail(key: String): Any? {
    return details[key]
  }

  /**
   * A null value removes the key, because the map holds only non-null values.
   */
  fun setDetail(key: String, value: Any?) {
    if (value == null) {
      details.remove(key)
    } else {
      details[key] = value
    }
  }

  override fun toJson(): JSONObject {
    // A "uuid" entry copied into details by updateWithJson is written after this line and replaces
    // this value.
    val json = JSONObject().put("uuid", uuid.toString().toLowerCase())
    for (key in details.keys) {
      val value = details[key]
      json.putOpt(key, value)
    }
    return json
  }

  override fun updateWithJson(jsonObject: JSONObject) {
    // get json keys and save in details map
    val keyIterator = jsonObject.keys()
    while (keyIterator.hasNext()) {
      val key = keyIterator.next()
      // JSON nulls are skipped, so an existing detail under that key is kept rather than cleared.
      if (!jsonObject.isNull(key)) {
        val value = jsonObject.opt(key)
        details[key] = value
      }
    }
  }

  /**
   * The profile returned by the server is discarded, and the optional listener receives only the
   * error.
   */
  fun save(context: Context, listener: OrchestraRestClient.SimpleRequestListener? = null) {
    OrchestraRestClient.shared(context).updateProfile(this, object : OrchestraRestClient.ObjectRequestListener<OrchestraProfile> {
      override fun onComplete(result: OrchestraProfile?, error: JsonRequestError?) {
        listener?.onComplete(error)
      }
    })
  }
}
