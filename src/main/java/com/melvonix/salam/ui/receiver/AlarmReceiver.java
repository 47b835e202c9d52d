/*
 * Receives a fired prayer alarm and passes its intent, extras included, to the notification
 * service while holding a wake lock. The device stays awake until that service finishes and
 * releases the lock.
 */
package com.melvonix.salam.ui.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.melvonix.salam.ui.service.NotificationService;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), NotificationService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
