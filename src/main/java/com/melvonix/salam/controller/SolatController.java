package com.melvonix.salam.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.salam.api.SalamRestAPI;
import com.melvonix.salam.model.SolatTime;
import com.melvonix.salam.ui.receiver.AlarmBootReceiver;
import com.melvonix.salam.ui.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A SolatController that manages interaction with Solat timings and settings for a particular Zone.
 */
public class SolatController extends BaseAsyncController implements SalamRestAPI.OnLoadListener<SolatTime>, BaseAsyncController.OnUpdateListener {
    private final Context mContext;
    private SolatTime mSolatTime;
    private ZoneController mZoneController;
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static SolatController sharedInstance;
    private static final String SOLAT_CACHE_FILE = "solat.json";
    private static String CALENDAR_TYPE = "type";
    /**
     * Selects the key suffix in getSharedPreference. Any value other than ID_ALARM produces the
     * "Sound" key.
     */
    private static int ID_SOUND = 1;
    private static int ID_ALARM = 2;
    private AlarmManager mAlarmManager;

    /**
     * Declaration order matters: nextSolat walks these in order to find the next time, and
     * getAlarmIntent uses the index as the alarm's request code.
     */
    public enum Solat {
        SUBUH,
        ZOHOR,
        ASAR,
        MAGRHIB,
        ISYAK;


        public String nameString() {
            String result;

            switch (this) {
                case SUBUH:
                    result = "Subuh";
                    break;
                case ZOHOR:
                    result = "Zohor";
                    break;
                case ASAR:
                    result = "Asar";
                    break;
                case MAGRHIB:
                    result = "Maghib";
                    break;
                case ISYAK:
                    result = "Isyak";
                    break;
                default:
                    result = this.name();
                    break;
            }

            return result;
        }
    }


    /**
     * Gets the shared instance of the SolatController.
     *
     * @param context The context to be used if the SolatController have to be created.
     * @return The shared instance of SolatController.
     */
    public static SolatController getInstance(Context context) {
        // Only the first caller's context is kept. Contexts passed on later calls are ignored.
        if (sharedInstance == null) {
            sharedInstance = new SolatController(context);
        }

        return sharedInstance;
    }


    /**
     * Constructor
     *
     * @param context that can be used by SolatController.
     */
    private SolatController(Context context) {
        mContext = context;
        mZoneController = ZoneController.getInstance(context);
        // Registering here means a zone change reloads the week's times through
        // onControllerUpdated.
        mZoneController.registerListener(this);
        mAlarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Attempt to load solat times.
        loadSolatTimes();
    }


    /**
     * Called by ZoneController if the current zone changes.
     *
     * @param controller The class that was updated.
     */
    @Override
    public void onControllerUpdated(BaseAsyncController controller) {
        // Each zone change starts a fresh download. The previous mSolatTime stays in use until
        // onSuccess replaces it.
        loadSolatTimes();
    }


    /**
     * Loads the solat times for the current week for the current zone.
     */
    private void loadSolatTimes() {
        SalamRestAPI restAPI = SalamRestAPI.getInstance(mContext);

        // Attempt to download solat time.
        Date now = new Date();
        String startDateString = DateFormat.format("yyyy-MM-dd", now).toString();
        // The end date is now plus 7 days (604,800,000 ms), formatted in the device's local time
        // zone, like the start date.
        String endDateString = DateFormat.format("yyyy-MM-dd", new Date(now.getTime() + TimeUnit.DAYS.toMillis(7))).toString();
        // getCurrentZone always returns a zone, falling back to a fixed default. So a zone code is
        // available even before the zone list has loaded.
        String endPoint = String.format("solat-times/?zone_code=%s&start_date=%s&end_date=%s", mZoneController.getCurrentZone().getZoneCode(), startDateString, endDateString);
        restAPI.getModel(SolatTime.class, endPoint, true, this);
    }


    /**
     * Callback from SalamRestAPI to inform us that the list of SolatTime was downloaded successfully.
     *
     * @param items A list of SolatTime ready for processing.
     */
    @Override
    public void onSuccess(List<SolatTime> items) {
        // Set the current solat time to the first item we just received.
        if (items.size() > 0) {
            // Starting from the first item means a list with no match for today still yields
            // times. An empty list leaves the previous mSolatTime untouched.
            mSolatTime = items.get(0);
        }

        // Get the current date
        Date today = new Date();

        // Loop through the list to find a solat time that matches the current zone code and falls within the current day.
        for (SolatTime solatTime : items) {
            // An entry matches when its zone code equals the current zone's and its date is
            // earlier than now but less than 24 hours earlier. If dates are stored at midnight and
            // it is 09:00, today's entry is 9 h old and matches, while yesterday's is 33 h old and
            // does not. A later match overwrites an earlier one.
            if (solatTime.getZoneCode().equals(mZoneController.getCurrentZone().getZoneCode()) && solatTime.getDate() != null && solatTime.getDate().before(today)) {
                // Check that today - the solatTime's date is less than one day
                if ((today.getTime() - solatTime.getDate().getTime()) < TimeUnit.DAYS.toMillis(1)) {
                    mSolatTime = solatTime;
                }
            }
        }

        // Update the UI.
        notifyListeners();
        //update alarm
        updateAlarm(mContext,mAlarmManager);
    }


    /**
     * Callback from SalamRestAPI to inform us that an error has occurred.
     *
     * @param aptJsonVolleyError The error that occurred.
     */
    @Override
    public void onError(APTJsonVolleyError aptJsonVolleyError) {
    }

    /**
     * If every time today has already passed, this returns SUBUH, whose time is still today's and
     * so lies in the past.
     */
    public Solat nextSolat() {
        Date currentTime = new Date();

        // Cycle through the enumerator to get the next prayer time.
        for (Solat solat : Solat.values()) {
            Date prayerTime = getTimeForSolat(solat);
            if (prayerTime.after(currentTime)) {
                return solat;
            }
        }

        return Solat.SUBUH;
    }


    /**
     * Without downloaded times, this returns a placeholder on today's date with the hour and
     * minute set to zero. Seconds and milliseconds keep their current values.
     */
    public Date getTimeForSolat(Solat solat) {
        Date prayerTime;
        // If we have a solat time available, use it.
        if (mSolatTime != null) {
            prayerTime = mSolatTime.getSolatTimeMap().get(solat);
        }
        // If we do not have a solat time available, create it for the lack of a better word.
        else {
            Calendar fakePrayerTime = Calendar.getInstance();
            fakePrayerTime.set(Calendar.HOUR, 0);
            fakePrayerTime.set(Calendar.MINUTE, 0);
            prayerTime = fakePrayerTime.getTime();
        }

        return prayerTime;
    }


    public Date getUpcomingPrayerTime() {
        Solat solat = nextSolat();
        return getTimeForSolat(solat);
    }

    /**
     * Builds both the preferences file name and the key. For example, ASAR with ID_ALARM gives
     * "ASARAlarm".
     */
    private String getSharedPreference(int toggleId, Solat solat){
        if(toggleId == ID_ALARM){
          return String.format("%S%s",solat.name(),"Alarm");
        }else{
            return String.format("%S%s",solat.name(),"Sound");
        }

    }

    public void setAlertToggleState(Solat solat, boolean state) {
        // Each solat and toggle kind has its own preferences file, with a key equal to the file
        // name. An unset toggle reads as false.
        SharedPreferences settings = mContext.getSharedPreferences(getSharedPreference(ID_ALARM,solat), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getSharedPreference(ID_ALARM,solat), state);
        editor.apply();
    }

    public boolean getAlertToggleState(Solat solat) {
        SharedPreferences settings = mContext.getSharedPreferences(getSharedPreference(ID_ALARM, solat), Context.MODE_PRIVATE);
        return settings.getBoolean(getSharedPreference(ID_ALARM, solat), false);
    }

    public void setSoundToggleState(Solat solat, boolean state) {
        SharedPreferences settings = mContext.getSharedPreferences(getSharedPreference(ID_SOUND,solat), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getSharedPreference(ID_SOUND,solat), state);
        editor.apply();
    }

    public boolean getSoundToggleState(Solat solat) {
        SharedPreferences settings = mContext.getSharedPreferences(getSharedPreference(ID_SOUND,solat), Context.MODE_PRIVATE);
        return settings.getBoolean(getSharedPreference(ID_SOUND,solat), false);
    }

    public void setCalendarType(int calendarType) {
        // The value is stored in a file named "type" under the key "type". An unset value reads as
        // 0.
        SharedPreferences settings = mContext.getSharedPreferences(CALENDAR_TYPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CALENDAR_TYPE, calendarType);
        editor.apply();
    }

    public int getCalendarType() {
        SharedPreferences settings = mContext.getSharedPreferences(CALENDAR_TYPE, Context.MODE_PRIVATE);
        return settings.getInt(CALENDAR_TYPE, 0);
    }


    /**
     * If today's time has passed, the first trigger is the same time tomorrow. For example, Subuh
     * at 05:50 set at 07:00 first fires at 05:50 the next day. The alarm then repeats every
     * INTERVAL_DAY at that same clock time until updateAlarm runs again.
     */
    public void setAlarm(Solat solat) {
        Date prayerTime = getTimeForSolat(solat);

        long timeNow = new Date().getTime() + 3*1000;

        if(new Date().getTime() > prayerTime.getTime()) {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, prayerTime.getTime() + TimeUnit.DAYS.toMillis(1), AlarmManager.INTERVAL_DAY, getAlarmIntent(solat,mContext));

        }else{

            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, prayerTime.getTime(), AlarmManager.INTERVAL_DAY, getAlarmIntent(solat,mContext));
        }

        // Enable {@code AlarmBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(mContext, AlarmBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * cancel matches by request code and target component; extras are not compared. Because of
     * that, the alarm set for a solat can be found again here.
     */
    public void disableAlarm(Solat solat) {
        mAlarmManager.cancel(getAlarmIntent(solat, mContext));
        // Once no solat has its alert or sound on, disable {@code AlarmBootReceiver} so that it
        // doesn't automatically restart alarms when the device is rebooted.
        for (Solat other : Solat.values()) {
            if (getAlertToggleState(other) || getSoundToggleState(other)) return;
        }
        ComponentName receiver = new ComponentName(mContext, AlarmBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Every solat is cancelled before any is set again, so each holds at most one alarm, and the
     * boot receiver ends enabled exactly when some alarm is set. An alarm is set if either its
     * alert toggle or its sound toggle is on.
     */
    public void updateAlarm(Context context, AlarmManager alarmManager){
         if(alarmManager != null) {
        for (Solat solat: Solat.values()) {
                disableAlarm(solat);
        }
        for (Solat solat: Solat.values()) {
                boolean isAlarmOn = getAlertToggleState(solat);
                boolean isSoundOn = getSoundToggleState(solat);
                if (isAlarmOn || isSoundOn) {
                    setAlarm(solat);
                }
            }
        }
    }

    /**
     * Get an intent to trigger an alarm.
     *
     * @param solat The solat the alarm is for.
     * @param context The context used to build the intent.
     * @return A broadcast PendingIntent whose request code is the solat's index.
     */
    private PendingIntent getAlarmIntent(Solat solat, Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("SOLAT_TIME",solat.name());
        // Create a PendingIntent to be triggered when the alarm goes off
        int requestCode = 0;
        // This loop yields the solat's ordinal. Distinct request codes keep the five alarms apart,
        // and a stable code lets a later cancel find the same one.
        for(int j = 0; j<Solat.values().length;j++){
            if(Solat.values()[j] == solat){ requestCode = j; break;}
        }
        Log.d("***", "AlarmIntent request code = " + requestCode);

        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with this request code, so the
        // extra always carries this solat's name.
        return PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
