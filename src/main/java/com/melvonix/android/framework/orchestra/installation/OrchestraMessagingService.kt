/*
 * Base Firebase messaging service: subclasses supply icon resources, a cache identifier, parsing
 * of incoming messages, and the PendingIntent a notification opens. Each received message is
 * parsed first; the parsed notification is appended to a file under cacheIdentifier, and it is
 * shown only when the subclass returns a PendingIntent for it.
 */
package com.melvonix.android.framework.orchestra.installation

import android.app.PendingIntent
import android.util.Log
import com.melvonix.android.framework.firebase.FirebaseUtils
import com.melvonix.android.framework.firebase.PushNotificationObject
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class OrchestraMessagingService : FirebaseMessagingService() {

    private val TAG = "orchestra.Firebase"
    private val REQUEST_CODE_FCM_PENDING_INTENT = 1

    abstract val smallNotificationIconResource: Int

    abstract val largeNotificationIconResource: Int

    abstract val cacheIdentifier: String?

    abstract fun getNotificationFromRemoteMessage(remoteMessage: RemoteMessage?): PushNotificationObject?

    abstract fun getResultPendingIntentFromPushNotification(notificationObject: PushNotificationObject): PendingIntent?

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "onMessageReceived: $remoteMessage")

        // A null parse result ends handling, so that message is neither cached nor shown.
        getNotificationFromRemoteMessage(remoteMessage)?.let { notification: PushNotificationObject ->
            FirebaseUtils.appendPushNotificationToFile(applicationContext, cacheIdentifier, notification)

            // Storage runs before this check, so a notification with no PendingIntent is kept in
            // the file but never displayed.
            getResultPendingIntentFromPushNotification(notification)?.let { resultPendingIntent: PendingIntent ->
                FirebaseUtils.displayNotification(applicationContext, smallNotificationIconResource, largeNotificationIconResource,
                    notification.title, notification.body, resultPendingIntent)
            }
        }
    }
}
