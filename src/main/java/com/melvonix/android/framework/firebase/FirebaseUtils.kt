package com.melvonix.android.framework.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import java.io.File

object FirebaseUtils {

    /**
     * Appends the notification's JSON, one per line, to the file named after cacheIdentifier in
     * the app's files directory.
     */
    fun appendPushNotificationToFile(context: Context, cacheIdentifier: String?, notification: PushNotificationObject) {
        val json = notification.toJson() ?: return
        File(context.filesDir, cacheIdentifier ?: "notifications").appendText("$json\n")
    }

    /**
     * Posts a system notification that opens resultPendingIntent and goes away when tapped.
     */
    fun displayNotification(context: Context, smallIconResource: Int, largeIconResource: Int,
                            title: String, body: String, resultPendingIntent: PendingIntent) {
        val notification = NotificationCompat.Builder(context)
                .setSmallIcon(smallIconResource)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconResource))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A new id each time, so a notification doesn't replace the one before it.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
