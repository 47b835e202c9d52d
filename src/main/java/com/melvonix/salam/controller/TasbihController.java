/*
 * Counts tasbih recitations and remembers whether sound effects are on, keeping both in a private
 * SharedPreferences file named after the class, so every instance reads and writes the same stored
 * values. Each AudioOption constant maps to display text, a transliteration, a raw audio resource
 * and a background drawable. The count and the sound flag are each cached in a field. The read
 * methods refresh the field from storage, while the increment and toggle methods change the cached
 * field and write it back, so a read should come before the first change on a new instance.
 */
package com.melvonix.salam.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.melvonix.salam.R;

/**
 * A TasbihController that manages all interaction with the tally in terms of counting and
 * determining if sound files are to be played.
 */
public class TasbihController {
    /**
     * Keys inside the class-named preferences file: the count is stored as an int and the sound
     * flag as a boolean.
     */
    private static final String PREF_TASBIH_COUNT = "totalTasbihCount";
    private static final String PREF_TASBIH_SOUND = "tasbihSoundOn";
    private Context mContext;
    /**
     * Cached count; it starts at 0 until getTotalCount loads the stored value, and
     * incrementTotalCount builds on whatever is cached here.
     */
    private int mTotalCount;
    /**
     * Cached sound flag; the field starts false while the stored default is true, so
     * toggleSoundEffectEnabled flips the stored value only after isSoundEffectEnabled has loaded
     * it.
     */
    private boolean mSoundEffectEnabled;


    /**
     * Enumerator to identify the available audio options in the Tasbih page.
     */
    public enum AudioOption {
        SUBHANALLAH,
        ALHAMDULILLAH,
        LAA_ILAHA_ILLALLAH,
        ALLAHUAKBAR,
        LAA_HAWALA_WALAA_QUWATA_ILLA_BILLAH;


        /**
         * Every constant has its own case, so the null default is not reached; the returned text
         * is written as Unicode escapes.
         */
        public String getJawiString() {
            String result;

            switch (this) {
                case SUBHANALLAH:
                    result = "\u0633\u0628\u062d\u0627\u0646 \u0627\u0644\u0644\u0647";
                    break;
                case ALHAMDULILLAH:
                    result = "\u0627\u0644\u062d\u0645\u062f \u0644\u0644\u0647";
                    break;
                case LAA_ILAHA_ILLALLAH:
                    result = "\u0644\u0627 \u0625\u0644\u0647 \u0625\u0644\u0627 \u0627\u0644\u0644\u0647";
                    break;
                case ALLAHUAKBAR:
                    result = "\u0627\u0644\u0644\u0647 \u0623\u064e\u0643\u0652\u0628\u064e\u0631";
                    break;
                case LAA_HAWALA_WALAA_QUWATA_ILLA_BILLAH:
                    result = "\u0644\u0627 \u062d\u0648\u0644 \u0648\u0644\u0627\u0642\u0648\u0629 \u0625\u0644\u0627 \u0628\u0627\u0644\u0644\u0647";
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        }


        public String getTransliteration() {
            String result;

            switch (this) {
                case SUBHANALLAH:
                    result = "Subhan'Allah";
                    break;
                case ALHAMDULILLAH:
                    result = "Alhamdulillah";
                    break;
                case LAA_ILAHA_ILLALLAH:
                    result = "Laa Ilaha Illallah";
                    break;
                case ALLAHUAKBAR:
                    result = "Allahuakbar";
                    break;
                case LAA_HAWALA_WALAA_QUWATA_ILLA_BILLAH:
                    result = "Laa Hawla Walaa quwata illa billah";
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        }


        /**
         * Each constant has its own case here and in getBackgroundResource, so the 0 default is
         * not returned for any current constant.
         */
        @RawRes
        public int getAudioResource() {
            int audioResource = 0;

            switch (this) {
                case SUBHANALLAH:
                    audioResource = R.raw.tasbih_subhanallah;
                    break;
                case ALHAMDULILLAH:
                    audioResource = R.raw.tasbih_alhamdulillah;
                    break;
                case LAA_ILAHA_ILLALLAH:
                    audioResource = R.raw.tasbih_lailla;
                    break;
                case ALLAHUAKBAR:
                    audioResource = R.raw.tasbih_allahuakbar;
                    break;
                case LAA_HAWALA_WALAA_QUWATA_ILLA_BILLAH:
                    audioResource = R.raw.tasbih_lahawla;
                    break;
                default:
                    break;
            }

            return audioResource;
        }


        @DrawableRes
        public int getBackgroundResource() {
            int backgroundResource = 0;

            switch (this) {
                case SUBHANALLAH:
                    backgroundResource = R.drawable.bg_tasbih_1;
                    break;
                case ALHAMDULILLAH:
                    backgroundResource = R.drawable.bg_tasbih_2;
                    break;
                case LAA_ILAHA_ILLALLAH:
                    backgroundResource = R.drawable.bg_tasbih_3;
                    break;
                case ALLAHUAKBAR:
                    backgroundResource = R.drawable.bg_tasbih_4;
                    break;
                case LAA_HAWALA_WALAA_QUWATA_ILLA_BILLAH:
                    backgroundResource = R.drawable.bg_tasbih_5;
                    break;
                default:
                    break;
            }

            return backgroundResource;
        }

    }


    /**
     * Constructor
     *
     * @param context that can be used by TasbihController.
     */
    public TasbihController(@Nullable Context context) {
        // Keeps the application context rather than the one passed in, so the controller does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
    }


    /**
     * @return The total count of Tasbihs counted.
     */
    public int getTotalCount() {
        // Reading also refreshes the cache, so an increment right after adds to the stored value:
        // a stored 5 gives 5 here, then incrementTotalCount writes 6.
        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        mTotalCount = sharedPreferences.getInt(PREF_TASBIH_COUNT, 0);
        return mTotalCount;
    }

    /**
     * Without an earlier getTotalCount on this instance the cache is still 0, so the first call
     * writes 1 whatever count was stored.
     */
    public void incrementTotalCount() {
        mTotalCount++;

        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_TASBIH_COUNT, mTotalCount);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getTotalCount already sees the new count.
        editor.apply();
    }


    /**
     * @return A flag indicating if sound effects are enabled.
     */
    public boolean isSoundEffectEnabled() {
        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        // Defaults to true, so sound is on until the user first toggles it.
        mSoundEffectEnabled = sharedPreferences.getBoolean(PREF_TASBIH_SOUND, true);
        return mSoundEffectEnabled;
    }

    public void toggleSoundEffectEnabled() {
        // For example, with true stored, isSoundEffectEnabled loads true, then this call writes
        // false, and a second call writes true again.
        mSoundEffectEnabled = !mSoundEffectEnabled;

        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_TASBIH_SOUND, mSoundEffectEnabled);
        editor.apply();
    }

    /**
     * Resets the count.
     */
    public void reset() {
        // The stored count is removed and the cached count cleared, so the next increment gives 1.
        mTotalCount = 0;
        SharedPreferences sharedPreferences   = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing the key rather than writing 0 lets getTotalCount fall back to its default of 0.
        editor.remove(PREF_TASBIH_COUNT);
        editor.apply();
    }
}
