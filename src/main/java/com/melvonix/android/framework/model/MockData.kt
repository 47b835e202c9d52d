/*
 * Loads a whole asset file as a JSONObject for mock data and returns null when the asset cannot be
 * read.
 */
package com.melvonix.android.framework.model

import android.content.Context
import android.util.Log
import java.io.IOException
import org.json.JSONObject

object MockData {

    private val TAG = "MockData"

    /**
     * Load Mock JSON data from Assets Folder/Subfolders
     */
    fun loadMockData(context: Context, resourceName: String): JSONObject? {
        try {
            //Reading JSON to String
            val inputStream = context.assets.open(resourceName)
            // The buffer is sized by available() and filled by a single read call. String(buffer)
            // then decodes it with the platform default charset.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer)

            //Converting String to JSONObject
            return JSONObject(json)
        } catch (e: IOException) {
            // Only I/O errors reach this handler. Malformed JSON throws JSONException, which
            // reaches the caller.
            e.printStackTrace()
            Log.e(TAG, "Error parsing " + resourceName)
            return null
        }

    }

}
