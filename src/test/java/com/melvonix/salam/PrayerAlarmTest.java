/*
 * Tests the prayer alarm chain: SolatController schedules an alarm, the AlarmReceiver broadcast
 * starts NotificationService, and the service posts notification 1 with the right sound and
 * vibration. It also checks that the boot receiver is switched on or off with the prayers and that
 * a reboot re-arms the alarms. The alarms are fired through Robolectric's ShadowAlarmManager, and
 * the service's intent handler is called directly instead of on a worker thread.
 */
package com.melvonix.salam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.melvonix.salam.controller.SolatController;
import com.melvonix.salam.controller.SolatController.Solat;
import com.melvonix.salam.ui.receiver.AlarmBootReceiver;
import com.melvonix.salam.ui.receiver.AlarmReceiver;
import com.melvonix.salam.ui.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

/**
 * Prayer alarms: the alarm's broadcast becomes a notification, and the alarms come back after a
 * reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {

    /**
     * The Robolectric application, used for system services and for building intents.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();
    private SolatController mSolat;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // Fetched after reset, so each test uses the controller on freshly reset state.
        mSolat = SolatController.getInstance(mContext);
        mAlarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Hands the intent AlarmReceiver started the service with to NotificationService, and returns
     * what it posted.
     */
    private Notification ring(Intent started) {
        // onHandleIntent is called directly on the test thread, so the notification is posted
        // before this method returns.
        Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
        // Notification id 1 is where the service posts, for every prayer tested here.
        return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * Only the SOLAT_TIME extra holding the enum name matters to ring(). The AlarmReceiver
     * component is ignored, because the service's handler is called directly.
     */
    private Intent alarmIntent(Solat solat) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        return intent.putExtra("SOLAT_TIME", solat.name());
    }

    private Uri raw(int id) {
        return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + id);
    }

    @Test
    public void alarmBroadcastPostsThePrayersNotificationWithTheAzan() throws Exception {
        mSolat.setSoundToggleState(Solat.ASAR, true);
        // Only ASAR is toggled, so the scheduled list holds a single alarm and index 0 is that
        // alarm.
        mSolat.setAlarm(Solat.ASAR);
        mAlarms.getScheduledAlarms().get(0).operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper lets
        // AlarmReceiver handle it.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(mContext).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("ASAR", started.getStringExtra("SOLAT_TIME"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Notification notification = ring(started);
        assertEquals("Notifikasi Solat ASAR", shadowOf(notification).getContentTitle().toString());
        assertEquals(raw(R.raw.azan), notification.sound);
        assertEquals(800, shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent of the content PendingIntent is the one that ends up on top, which
        // is MainActivity.
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void subuhRingsItsOwnAzanAndAPrayerWithoutSoundTheAlarmTone() throws Exception {
        mSolat.setSoundToggleState(Solat.SUBUH, true);
        // Subuh with its sound toggle on uses a raw resource of its own.
        assertEquals(raw(R.raw.azan_subuh), ring(alarmIntent(Solat.SUBUH)).sound);

        mSolat.setAlertToggleState(Solat.ZOHOR, true);
        // A prayer with only its alert toggle on gets the system's default alarm tone instead of
        // an azan.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), ring(alarmIntent(Solat.ZOHOR)).sound);
    }

    @Test
    public void bootReceiverIsOnExactlyWhenSomePrayerIsAndABootReArmsThoseAlarms() throws Exception {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ComponentName boot = new ComponentName(mContext, AlarmBootReceiver.class);
        PackageManager packageManager = mContext.getPackageManager();

        // A prayer before Isyak is on, Isyak is off.
        mSolat.setAlertToggleState(Solat.ZOHOR, true);
        mSolat.setSoundToggleState(Solat.MAGRHIB, true);
        // The boot receiver's state is set only through updateAlarm, so it is called after every
        // change to the toggles.
        mSolat.updateAlarm(mContext, alarmManager);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(boot));

        AppTestSupport.reboot(mContext);
        // After the simulated reboot, exactly the two enabled prayers are armed again.
        assertEquals(Arrays.asList("MAGRHIB", "ZOHOR"), AppTestSupport.armedPrayers(mContext));

        mSolat.setAlertToggleState(Solat.ZOHOR, false);
        mSolat.setSoundToggleState(Solat.MAGRHIB, false);
        mSolat.updateAlarm(mContext, alarmManager);
        // With every toggle off, updateAlarm both disables the boot receiver and leaves no alarm
        // scheduled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(boot));
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }
}
