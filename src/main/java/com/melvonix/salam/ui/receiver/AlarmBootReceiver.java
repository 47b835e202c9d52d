/*
 * Re-arms the prayer-time alarms once the device finishes booting, because alarms held by the
 * system alarm service do not survive a restart. It passes the context and the alarm service to
 * the shared prayer controller, which does the scheduling.
 */
package com.melvonix.salam.ui.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvonix.salam.controller.SolatController;

public class AlarmBootReceiver extends BroadcastReceiver {

    private AlarmManager mAlarmManager;
    private Context mContext;

    private static boolean TOGGLE_OFF = false;
    private static boolean TOGGLE_ON = true;

    private SolatController mSolatController;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mSolatController = SolatController.getInstance(context);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;

        // Any other action delivered to this receiver is ignored.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            mSolatController.updateAlarm(context, mAlarmManager);
        }
    }
}
