/*
 * Holds a push notification's title, body, time and optional keyed JSON payload. The JSON
 * constructor reads these fields, and toJson writes them back in a form that constructor can read
 * again.
 */
package com.melvonix.android.framework.firebase

import android.text.TextUtils
import com.melvonix.android.framework.volley.JsonRecord
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class PushNotificationObject: JsonRecord {

    var title: String = ""
    var body: String = ""
    var timeStamp: Date = Date()
    //Payload (Pair): {KEY, VALUE(json)}
    var payload: Pair<String, JSONObject>? = null


    constructor()

    constructor(jsonObject: JSONObject) : this() {
        title = jsonObject.optString("title")
        body = jsonObject.optString("body")
        // A missing, zero or negative timeStamp keeps the time this object was created.
        if (jsonObject.optLong("timeStamp") > 0) {
            timeStamp = Date(jsonObject.optLong("timeStamp"))
        }
        if (!TextUtils.isEmpty(jsonObject.optString("payload"))) {
            // optString turns a nested object into its JSON text, so both nested and
            // string-encoded payloads parse here. Text that is not a JSON object throws out of the
            // constructor.
            val payloadObject = JSONObject(jsonObject.optString("payload"))
            val payloadKey = jsonObject.optString("payloadKey")
            payload = Pair(payloadKey, payloadObject)
        }
    }

    override fun toJson(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("title", title)
            jsonObject.put("body", body)
            jsonObject.put("timeStamp", timeStamp.time)
            // Putting null removes the key, so a null payload omits both payloadKey and payload.
            jsonObject.put("payloadKey", payload?.first)
            jsonObject.put("payload", payload?.second)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return jsonObject
    }

    interface PayloadType {
        //Key of Payload {KEY, VALUE(json)}
        fun getKey(): String
    }

}
