/*
 * Keeps one in-memory list of name/value settings that every caller in the process shares.
 * refreshSettings first reloads the copy saved in shared preferences, then asks the REST client
 * for a fresh list using the app's package name. On success it replaces the list and saves it
 * again. The typed getters read only from this list, so until a refresh has loaded something they
 * return the caller's default.
 */
package com.melvonix.android.framework.orchestra.settings

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.melvonix.android.framework.orchestra.OrchestraRestClient
import com.melvonix.android.framework.volley.JsonRequestError
import org.json.JSONArray
import org.json.JSONObject

object SettingsController {

    interface OnRefreshSettingsListener {
        fun onComplete(settings: ArrayList<Setting>, exception: Exception?)
    }

    /**
     * Starts empty and is changed only by loadCachedSettings and a successful refresh.
     */
    private var settings = ArrayList<Setting>()

    internal fun cacheSettings(context: Context) {
        val settingsJson = JSONArray()
        // Each entry becomes {"name": ..., "value": ...}, the shape that loadCachedSettings reads
        // back.
        settings.forEach { settingsJson.put(it.toJson()) }
        // Uses the same file and key that loadCachedSettings reads.
        val sharedPrefs = context.getSharedPreferences("Orchestra.Settings", Context.MODE_PRIVATE)
        sharedPrefs.edit().putString("settings", settingsJson.toString()).apply()
    }

    private fun loadCachedSettings(context: Context) {
        val sharedPrefs = context.getSharedPreferences("Orchestra.Settings", Context.MODE_PRIVATE)
        // When nothing has been saved yet, the current in-memory list is left as it is and not
        // cleared.
        if (sharedPrefs.contains("settings")) {
            settings.clear()
            val cachedSettingsJsonString = sharedPrefs.getString("settings", "[]")
            val settingsJson = JSONArray(cachedSettingsJsonString)
            (0..(settingsJson.length() - 1)).forEach {
                val settingJson: JSONObject = settingsJson.optJSONObject(it)
                val settingName = settingJson.optString("name")
                val settingValue = settingJson.optString("value")
                if (settingName != null && settingValue != null) {
                    val setting = Setting(settingName, settingValue)
                    settings.add(setting)
                }
            }
        }
    }

    fun refreshSettings(context: Context, listener: OnRefreshSettingsListener?) {
        loadCachedSettings(context)
        // This stays null if the package lookup fails, and the request is then sent with a null
        // identifier.
        var appIdentifier: String? = null
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            appIdentifier = info.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("orchestra.Installation", "NameNotFoundException while attempting to get PackageInfo for ${context.packageName}")
        }
        OrchestraRestClient.shared(context).refreshSettings(appIdentifier, object: OrchestraRestClient.ListRequestListener<Setting> {
            override fun onComplete(list: ArrayList<Setting>, error: JsonRequestError?) {
                // On success the list is replaced by what the client returns, persisted, and only
                // then passed to the caller. A failed request keeps the last known settings.
                if (error == null) {
                    settings.clear()
                    settings.addAll(list)
                    cacheSettings(context)
                }
                // The listener is called whether or not the request succeeded. It always gets the
                // client's list and error, so after a failure it can see an empty or partial list
                // while the getters still serve the previous settings.
                listener?.onComplete(list, error)
            }
        })
    }

    fun getStringValueOrDefault(name: String, default: String?): String? {
        // The name match is exact and case-sensitive. If there are duplicate names, the first one
        // in list order wins.
        return settings.firstOrNull { it.name.equals(name) }?.value ?: default
    }

    fun getIntValueOrDefault(name: String, default: Int?): Int? {
        val setting = settings.firstOrNull { it.name.equals(name) }
        if (setting != null) {
            // A stored value of "12" gives 12. A value such as "abc" or "" cannot be parsed, so
            // the default is returned.
            return setting.value.toIntOrNull() ?: default
        }
        return default
    }
}
