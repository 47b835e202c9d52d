package com.melvonix.android.framework.orchestra

import com.melvonix.android.framework.authenticate.AuthError
import com.melvonix.android.framework.volley.JsonRequestError
import org.json.JSONObject

class OrchestraAuthError : AuthError {
    var code: String = "UNKNOWN_ERROR"

    constructor(jsonResponse: JSONObject) : super(null) {
        var errorJson = jsonResponse
        // The error may be wrapped in an "error" object or be the response itself.
        if (jsonResponse.has("error")) {
            // An "error" that is not an object, such as a plain string, leaves the response itself.
            errorJson = jsonResponse.optJSONObject("error") ?: jsonResponse
        }
        // optString gives an empty string for a missing code, which maps to ErrorType.UNKNOWN.
        code = errorJson.optString("code") ?: "UNKNOWN_ERROR"
        val message: String = errorJson.optString("message") ?: ""
        // Must run after code is set, since the mapping reads code, not message.
        determineErrorType(message)
        setMessage(message)
    }

    private fun determineErrorType(message: String) {
        when(code) {
            "INVALID_IDENTIFIER_OR_CHALLENGE" -> errorType = ErrorType.INVALID_CHALLENGE
            else -> errorType = ErrorType.UNKNOWN
        }
    }

    companion object {
        /**
         * Returns null only when there is no error. A response body that is missing or not a
         * JSONObject, such as a JSONArray, gives an error of ErrorType.UNKNOWN.
         */
        fun from(error: JsonRequestError?): OrchestraAuthError? =
            error?.let { OrchestraAuthError(it.responseObject as? JSONObject ?: JSONObject()) }
    }
}
