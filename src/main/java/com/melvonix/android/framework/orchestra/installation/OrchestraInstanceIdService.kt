/*
 * Listens for Firebase instance ID token refreshes and passes any new non-null token to the
 * current Installation.
 */
package com.melvonix.android.framework.orchestra.installation

import android.content.Context
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Handles refreshed Firebase tokens.
 */
class OrchestraInstanceIdService : FirebaseInstanceIdService() {

    private val TAG = "orchestra.Firebase"

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        Log.d(TAG, "onTokenRefresh(): " + FirebaseInstanceId.getInstance().token)

        // Reads the token a second time and, when it is null, associates nothing.
        val token: String? = FirebaseInstanceId.getInstance().token
        if (token != null) {
            Installation.current(applicationContext).associateWithRemoteNotificationsDeviceToken(applicationContext, token)
        }
    }
}
