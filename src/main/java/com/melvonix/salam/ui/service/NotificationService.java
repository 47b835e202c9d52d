/*
 * Runs on a worker thread for each alarm intent. It reads which prayer fired from the SOLAT_TIME
 * extra, checks that prayer's stored sound setting, posts a notification with the matching sound
 * and a short vibration, then releases the wake lock taken by the alarm receiver. When the sound
 * setting is on, the sound is the azan audio from raw resources, with a separate recording for
 * SUBUH. Otherwise it is the device's default alarm or notification tone.
 */
package com.melvonix.salam.ui.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.melvonix.salam.MainActivity;
import com.melvonix.salam.R;
import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.ui.receiver.AlarmReceiver;

public class NotificationService extends IntentService {

    private NotificationManager mNotificationManager;
    /**
     * The id is fixed, so each new prayer notification replaces the previous one instead of
     * stacking.
     */
    private static int NOTIFICATION_ID = 1;

    public NotificationService() {
        // Names the worker thread; queued intents are handled one at a time on it.
        super("WAHEY");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        SolatController.Solat solat = null;

        if(intent.getStringExtra("SOLAT_TIME") != null){
            String solatTimeRaw = intent.getStringExtra("SOLAT_TIME");
            // valueOf needs the extra to match a Solat constant name exactly, including case; any
            // other text throws IllegalArgumentException.
            solat = SolatController.Solat.valueOf(solatTimeRaw);
            Log.d("***", solat.name());
        }

        boolean toggleState = checkSoundToggle(solat);

        sendNotification(solat, toggleState);

        // Must come last, after the notification is posted, because it releases the wake lock
        // started by startWakefulService in AlarmReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(SolatController.Solat solatType, boolean toggleState) {

        Uri azanAlarm = Uri.parse("android.resource://com.salamMuslim.astroIslamic/" + R.raw.azan);

        if (azanAlarm == null) {
            azanAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        Uri subuhAzanAlarm = Uri.parse("android.resource://com.salamMuslim.astroIslamic/" + R.raw.azan_subuh);

        if (subuhAzanAlarm == null) {
            azanAlarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle("Notifikasi Solat " + solatType.name())
                .setSmallIcon(R.drawable.ic_app_notification)
                .setContentText("Waktu Solat " + solatType.name() + " telah tiba.")
                .setAutoCancel(true);

        // With sound on, the azan recording plays. With sound off, a sound is still set: the
        // system alarm tone, or the notification tone if there is no alarm tone.
        if(toggleState) {

            if(solatType == SolatController.Solat.SUBUH)
                builder.setSound(subuhAzanAlarm);
            else
                builder.setSound(azanAlarm);

        } else {

            if(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) != null) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } else if(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) != null){
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(800);

        Intent resultIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // The back stack puts MainActivity's declared parents beneath it, so pressing back after
        // tapping the notification follows the app hierarchy. FLAG_UPDATE_CURRENT reuses the
        // pending intent for request code 0.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

        Log.d("hey", "notification sent");
    }

    private boolean checkSoundToggle(SolatController.Solat solatType) {

        // Each prayer has its own preferences file and key, both named as the upper-cased prayer
        // name plus "Sound" (%S upper-cases). For example SUBUH gives "SUBUHSound". A missing key
        // reads as off.
        SharedPreferences sharedPreferences = getApplication().getSharedPreferences(String.format("%S%s", solatType.name(), "Sound"), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(String.format("%S%s", solatType.name(), "Sound"), false);
    }
}
