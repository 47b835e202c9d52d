/*
 * Holds the current song's title, artist and cover art URL, filled from a JSON object.
 */
package com.melvonix.salam.model

import org.json.JSONObject

data class StreamingMedia(
    var songTitle: String? = null,
    var artistName: String? = null,
    var albumArtUrl: String? = null
) {
    constructor(json: JSONObject) : this() {
        updateWithJson(json)
    }

    fun updateWithJson(json: JSONObject) {
        // If "current_song" is missing or not an object, the fields keep their values; otherwise
        // each missing key becomes an empty string.
        json.optJSONObject("current_song")?.let {
            songTitle = it.optString("track")
            artistName = it.optString("artist")
            albumArtUrl = it.optString("coverUrl")
        }
    }
}
