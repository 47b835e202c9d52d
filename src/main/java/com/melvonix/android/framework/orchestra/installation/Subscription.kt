/*
 * Holds one subscription subject and serializes it to the JSON fields the subscription requests
 * use.
 */
package com.melvonix.android.framework.orchestra.installation

import org.json.JSONObject
import java.util.UUID

data class Subscription (
    val subjectType: String,
    val subjectUuid: UUID,
    val related: String? = null
) {
    /**
     * Matches any Subscription whose three fields are equal; other types fall back to identity
     * comparison.
     */
    override fun equals(other: Any?) = (other as? Subscription)?.let {
        it.subjectType == subjectType && it.subjectUuid == subjectUuid && it.related == related
    } ?: super.equals(other)

    fun toJson() = JSONObject().apply {
        put("interest_type", subjectType)
        put("interest_uuid", subjectUuid.toString().toLowerCase())
        // The "related" key is left out entirely when the value is null.
        related?.let { put("related", it) }
    }
}
