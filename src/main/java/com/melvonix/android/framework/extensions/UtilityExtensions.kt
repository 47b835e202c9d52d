package com.melvonix.android.framework.extensions

import java.util.UUID
import org.json.JSONObject

//Extension for JSON Object - optional(Nullable) UUID field
fun JSONObject.optNullableUUID(key: String = "uuid"): UUID? {
    var uuid: UUID? = null
    val uuidString = getStringWithFallback(key)
    try {
        // A missing, blank or "null" value arrives here as an empty string, fails to parse and
        // ends up as null like any malformed UUID.
        uuid = UUID.fromString(uuidString)
    } catch (exception: IllegalArgumentException) {
        exception.printStackTrace()
    }

    return uuid
}

//Extensions for JSON Object - String Safety from untrusted source (back-end)
fun JSONObject.getStringWithFallback(key: String, fallbackString: String =""): String {
    return optNullableString(key) ?: fallbackString
}

fun JSONObject.optNullableString(key: String): String? {
    return optString(key)
            .run {
                // A value equal to "null" counts as absent, as does a whitespace-only value.
                if (isBlank() || this == "null") {
                    null
                } else {
                    this
                }
            }
}
