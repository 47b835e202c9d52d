/*
 * Keeps one in-process record of this app install and mirrors it to a private SharedPreferences
 * file and to a server through InstallationsController. The record holds a UUID, package name and
 * version code, push token, launch and creation dates and a free-form key/value map. current()
 * builds it once, either restoring fields from preferences or minting a UUID and asking the server
 * to create the record. onStartActivity refreshes package info, token and launch time, then save()
 * writes preferences and, once createdAt is set, pushes an update. Subscriptions wait in
 * pendingSubscriptions and move to subscriptions only when the server confirms their creation,
 * which needs a push token first.
 */
package com.melvonix.android.framework.orchestra.installation

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import com.melvonix.android.framework.BaseActivity
import com.melvonix.android.framework.util.DateUtils
import com.google.firebase.iid.FirebaseInstanceId

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.UUID

import org.json.JSONObject

/**
 * Instances come from newOrExistingInstallation in the companion; uuid is the key used both in
 * preferences and in toJson.
 */
class Installation(context: Context, var uuid: UUID) {
    val TAG = "orchestra.Installation"

    var appIdentifier = ""
    var buildNumber = 0
    var remoteNotificationsDeviceToken: String? = null
    internal var createdAt: Date? = null
    private var lastLaunchedAt: Date? = null
    /**
     * Values must be representable by JSONObject to survive save and restore; on restore they come
     * back as whatever JSONObject.opt yields, so a stored number may return as a different boxed
     * type.
     */
    private val optionalValuesMap = HashMap<String, Any>()
    /**
     * Between them these lists hold each Subscription at most once, since both subscribeTo
     * overloads check both lists before adding.
     */
    private var subscriptions = ArrayList<Subscription>()
    private var pendingSubscriptions = ArrayList<Subscription>()

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? {
        if (optionalValuesMap.containsKey(key)) {
            return optionalValuesMap[key] as? T
        }
        return null
    }

    /**
     * Every put saves at once, which also sends a server update when createdAt is set, so batching
     * many puts means many updates.
     */
    fun put(context: Context, key: String, value: Any) {
        optionalValuesMap[key] = value
        save(context)
    }

    fun remove(context: Context, key: String) {
        optionalValuesMap.remove(key)
        save(context)
    }

    /**
     * push_token and last_launched_at are left out while null, and optional values are merged at
     * the top level, where putOpt replaces any earlier field with the same key.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("uuid", this.uuid.toString().toLowerCase())
        json.put("os", "Android")
        json.put("app_identifier", this.appIdentifier)
        json.put("build_number", this.buildNumber)

        remoteNotificationsDeviceToken?.let {
            json.put("push_token", it)
        }

        lastLaunchedAt?.let {
            // Same UTC pattern that save() writes and newOrExistingInstallation parses, so the
            // stored and sent strings match.
            json.put("last_launched_at", DateUtils.stringFromDate(it, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC")))
        }
        optionalValuesMap.forEach { (key, value) ->
            json.putOpt(key, value)
        }
        return json
    }

    /**
     * Null fields remove their keys instead of leaving old values behind, so preferences always
     * reflect the in-memory state; localOnly true skips the server update.
     */
    fun save(context: Context, localOnly: Boolean = false) {
        val sharedPrefs = sharedPreferences(context)
        with (sharedPrefs.edit()) {
            putString("uuid", this@Installation.uuid.toString().toLowerCase())

            if (this@Installation.remoteNotificationsDeviceToken != null) {
                putString("remoteNotificationsDeviceToken", this@Installation.remoteNotificationsDeviceToken)
            } else {
                remove("remoteNotificationsDeviceToken")
            }

            this@Installation.lastLaunchedAt?.let {
                val lastLaunchedString = DateUtils.stringFromDate(it, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"))
                putString("lastLaunchedAt", lastLaunchedString)
            }
            if (this@Installation.lastLaunchedAt == null) {
                remove("lastLaunchedAt")
            }

            this@Installation.createdAt?.let {
                val createdString = DateUtils.stringFromDate(it, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"))
                putString("createdAt", createdString)
            }
            if (this@Installation.createdAt == null) {
                remove("createdAt")
            }

            val optionalValuesJson = JSONObject()
            this@Installation.optionalValuesMap.forEach { (key, value) ->
                optionalValuesJson.putOpt(key, value)
            }
            // An empty map removes the key, and restore then leaves the map empty rather than
            // parsing an empty object.
            if (this@Installation.optionalValuesMap.keys.size == 0) {
                remove("optionalValues")
            } else {
                putString("optionalValues", optionalValuesJson.toString())
            }

            // The update is issued before apply() with a null listener, so its outcome is not
            // reported and the object itself, not the preferences, supplies its data.
            if (this@Installation.createdAt != null && !localOnly) {
                InstallationsController.shared(context).updateInstallation(this@Installation, null)
            }

            apply()
        }
    }

    /**
     * Only the local lists are cleared; nothing is sent to the server.
     */
    fun clearSubscriptions() {
        subscriptions.clear()
        pendingSubscriptions.clear()
    }

    internal fun fetchExistingSubscriptions(context: Context) {
        // The error argument is not checked, so whatever list arrives replaces the confirmed list,
        // while pending entries are kept.
        InstallationsController.shared(context).fetchSubscriptionsForInstallation(this, object : InstallationsController.ListListener<Subscription> {
            override fun onComplete(records: ArrayList<Subscription>, error: Exception?) {
                this@Installation.subscriptions.clear()
                this@Installation.subscriptions.addAll(records)
            }
        })
    }

    private fun handlePendingSubscriptions(context: Context) {
        // One create call per pending entry; each entry leaves the pending list only in its own
        // success callback, so failed ones stay queued.
        for (pendingSubscription in pendingSubscriptions) {
            InstallationsController.shared(context).createSubscription(pendingSubscription, this@Installation, object : InstallationsController.SimpleListener {
                override fun onComplete(error: Exception?) {
                    if (error == null) {
                        this@Installation.subscriptions.add(pendingSubscription)
                        this@Installation.pendingSubscriptions.remove(pendingSubscription)
                    }
                }
            })
        }
    }

    fun associateWithRemoteNotificationsDeviceToken(context: Context, deviceToken: String) {
        // Does nothing until the server record exists (createdAt set), so a token given earlier is
        // not stored by this call.
        this.createdAt?.let {
            // The token is set before the request and cleared again on failure.
            this.remoteNotificationsDeviceToken = deviceToken
            InstallationsController.shared(context).updateInstallation(this, object : InstallationsController.SimpleListener {
                override fun onComplete(error: Exception?) {
                    if (error != null) {
                        this@Installation.remoteNotificationsDeviceToken = null
                    } else {
                        if (this@Installation.remoteNotificationsDeviceToken != null) {
                            if (this@Installation.pendingSubscriptions.size > 0) {
                                // Pending subscriptions could not be sent without a token, so a
                                // successful association is what flushes them.
                                this@Installation.handlePendingSubscriptions(context)
                            }
                        }
                        // Persists the token; since createdAt is set, this save also sends another
                        // installation update.
                        save(context)
                    }
                }
            })
        }
    }

    fun subscribeTo(context: Context, subjectType: String, subjectUuid: UUID, related: String? = null) {
        val subscription = Subscription(subjectType, subjectUuid, related)
        // Duplicate detection relies on Subscription equality through contains.
        if (!this.subscriptions.contains(subscription) && !this.pendingSubscriptions.contains(subscription)) {
            this.pendingSubscriptions.add(subscription)

            // Without a token the subscription stays pending until
            // associateWithRemoteNotificationsDeviceToken succeeds; a failed creation also leaves
            // it pending.
            if (this.remoteNotificationsDeviceToken != null) {
                InstallationsController.shared(context).createSubscription(subscription, this, object : InstallationsController.SimpleListener {
                    override fun onComplete(error: Exception?) {
                        if (error == null) {
                            this@Installation.subscriptions.add(subscription)
                            this@Installation.pendingSubscriptions.remove(subscription)
                        }
                    }
                })
            }
        }
    }

    /**
     * Same flow as the other overload, for a Subscription built by the caller.
     */
    fun subscribeTo(context: Context, subscription: Subscription) {
        if (!this.subscriptions.contains(subscription) && !this.pendingSubscriptions.contains(subscription)) {
            this.pendingSubscriptions.add(subscription)

            if (this.remoteNotificationsDeviceToken != null) {
                InstallationsController.shared(context).createSubscription(subscription, this@Installation, object : InstallationsController.SimpleListener {
                    override fun onComplete(error: Exception?) {
                        if (error == null) {
                            this@Installation.subscriptions.add(subscription)
                            this@Installation.pendingSubscriptions.remove(subscription)
                        }
                    }
                })
            }
        }
    }

    fun unlinkProfile(context: Context) {
        // Local lists are emptied before the server call, whatever its outcome; the callback logs
        // the same message even when error is set.
        this.clearSubscriptions()
        InstallationsController.shared(context).unlinkUserFromInstallation(this, object : InstallationsController.SimpleListener {
            override fun onComplete(error: Exception?) {
                Log.d(TAG, "Unlinked Installation from profile")
            }
        })
    }

    fun onStartActivity(activity: BaseActivity) {
        try {
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            this.appIdentifier = packageInfo.packageName
            this.buildNumber = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "NameNotFoundException while attempting to get PackageInfo for ${activity.packageName}")
        }

        // The Firebase token is adopted only when none is stored yet; it reaches the server
        // through the save below, and only if createdAt is set.
        if (this.remoteNotificationsDeviceToken == null && FirebaseInstanceId.getInstance().token != null) {
            this.remoteNotificationsDeviceToken = FirebaseInstanceId.getInstance().token
        }

        this.lastLaunchedAt = Date()

        // Persists the launch time and, for a server-created record, pushes all refreshed fields.
        this.save(activity)
    }

    companion object {
        /**
         * Held for the process lifetime; the first current() call decides between restore and
         * creation.
         */
        private var singleton: Installation? = null

        fun current(context: Context): Installation {
            if (singleton == null) {
                singleton = newOrExistingInstallation(context)
            }
            return singleton!!
        }

        fun sharedPreferences(context: Context): SharedPreferences = context.getSharedPreferences("Orchestra.Installation", Context.MODE_PRIVATE)

        private fun newOrExistingInstallation(context: Context): Installation {
            // A random UUID is made up front and replaced below when one is stored.
            var installation = Installation(context, UUID.randomUUID())
            val sharedPrefs = sharedPreferences(context)
            if (sharedPrefs.contains("uuid")) {
                sharedPrefs.getString("uuid", null)?.let {
                    installation = Installation(context, UUID.fromString(it))
                }

                sharedPrefs.getString("remoteNotificationsDeviceToken", null)?.let {
                    installation.remoteNotificationsDeviceToken = it
                }
                sharedPrefs.getString("lastLaunchedAt", null)?.let {
                    // Dates use the same UTC pattern that save() writes.
                    installation.lastLaunchedAt = DateUtils.dateFromString(it, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"))
                }
                sharedPrefs.getString("createdAt", null)?.let {
                    installation.createdAt = DateUtils.dateFromString(it, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"))
                }
                sharedPrefs.getString("optionalValues", null)?.let {
                    val optionalValuesJson = JSONObject(it)
                    val keys = optionalValuesJson.keys()
                    keys.forEach { key ->
                        if (!optionalValuesJson.isNull(key)) {
                            val value = optionalValuesJson.opt(key)
                            installation.optionalValuesMap.put(key, value)
                        }
                    }

                }

                // On every restore the confirmed list is reloaded from the server; pending entries
                // are not kept across launches.
                installation.fetchExistingSubscriptions(context)
            } else {
                with(sharedPrefs.edit()) {
                    // The uuid is stored before the server call, so a relaunch takes the restore
                    // branch even if this callback never ran or the creation failed. createdAt then
                    // stays absent and remote updates stay off.
                    putString("uuid", installation.uuid.toString().toLowerCase()).apply()

                    InstallationsController.shared(context).createInstallation(installation, object : InstallationsController.SimpleListener {
                        override fun onComplete(error: Exception?) {
                            // createdAt is what lets save() and
                            // associateWithRemoteNotificationsDeviceToken() reach the server, so it
                            // is set only once the server has created the record.
                            if (error == null) {
                                installation.createdAt = Date()
                            }
                            // Runs even when creation failed; with createdAt still null this save
                            // only writes preferences.
                            installation.save(context)
                            installation.fetchExistingSubscriptions(context)
                        }
                    })
                }
            }

            // Returned before the creation callback runs, so on first launch the caller may see
            // createdAt null.
            return installation
        }
    }
}
