/*
 * Builds an AlarmManager broadcast alarm, or cancels one, through chained setters that take effect
 * only when schedule() runs. The receiver class and request code identify the PendingIntent, so a
 * later scheduler with the same pair can replace or cancel the alarm. Values from the put methods
 * travel together as one Bundle under EXTRA_PAYLOAD. After a set or cancel that does not throw,
 * schedule() enables the optional boot receiver component.
 */
package com.melvonix.android.framework.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;

public class AlarmScheduler {

    public static final String EXTRA_PAYLOAD = "payload";

    private Context mContext;

    private int mRequestCode;
    /**
     * With the default FLAG_UPDATE_CURRENT, a repeat call with the same request code and receiver
     * keeps the existing PendingIntent but replaces its extras with the new payload.
     */
    private int mPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
    private Date mFireDate;
    private Bundle mPayload;
    private Class mAlarmReceiverClass;
    private Class mBootReceiverClass;
    /**
     * -1 means a one-shot alarm. Any other value schedules inexact repetition at that interval.
     */
    private long mRepeatIntervalMillis = -1;
    private boolean mCancelAlarm;

    public AlarmScheduler(@NonNull Context context, @NonNull Class alarmReceiverClass, int requestCode) {
        mContext = context;
        mAlarmReceiverClass = alarmReceiverClass;
        mRequestCode = requestCode;
    }

    public AlarmScheduler setPendingIntentFlag(int flag) {
        mPendingIntentFlag = flag;
        return this;
    }

    public AlarmScheduler setFireDate(@NonNull Date fireDate) {
        mFireDate = fireDate;
        return this;
    }

    public AlarmScheduler setBootReceiverClass(Class bootReceiverClass) {
        mBootReceiverClass = bootReceiverClass;
        return this;
    }

    public AlarmScheduler putParcelable(@NonNull String key, @NonNull Parcelable object) {
        // The payload Bundle is created on the first put, so the put methods can be called in any
        // order or not at all.
        if (mPayload == null) {
            mPayload = new Bundle();
        }
        mPayload.putParcelable(key, object);

        return this;
    }

    public AlarmScheduler putInt(@NonNull String key, int value) {
        if (mPayload == null) {
            mPayload = new Bundle();
        }
        mPayload.putInt(key, value);

        return this;
    }

    public AlarmScheduler putString(@NonNull String key, @NonNull String value) {
        if (mPayload == null) {
            mPayload = new Bundle();
        }
        mPayload.putString(key, value);

        return this;
    }

    public AlarmScheduler setRepeatIntervalMillis(long repeatIntervalMillis) {
        mRepeatIntervalMillis = repeatIntervalMillis;
        return this;
    }

    public AlarmScheduler cancelAlarm(boolean cancelAlarm) {
        mCancelAlarm = cancelAlarm;
        return this;
    }

    public void schedule() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, mAlarmReceiverClass);
        // An empty or absent payload adds no extra, so the receiver then finds no EXTRA_PAYLOAD
        // key.
        if (mPayload != null && mPayload.size() > 0) {
            intent.putExtra(EXTRA_PAYLOAD, mPayload);
        }
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, mRequestCode, intent, mPendingIntentFlag);
        try {
            // Cancelling takes priority and ignores the fire date and interval.
            if (mCancelAlarm) {
                //  Cancel alarm.
                alarmPendingIntent.cancel();
                alarmManager.cancel(alarmPendingIntent);
            } else if (mRepeatIntervalMillis != -1) {
                //  Repeating alarm.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mFireDate.getTime(), mRepeatIntervalMillis, alarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, mFireDate.getTime(), alarmPendingIntent);
            }
        } catch (NullPointerException exception) {
            return;
        }

        //  Enable boot receiver.
        if (mBootReceiverClass != null) {
            // Runs after a cancel as well as after a set. DONT_KILL_APP keeps the app process
            // running while the component state changes.
            ComponentName receiver = new ComponentName(mContext, mBootReceiverClass);
            PackageManager pm = mContext.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

}
