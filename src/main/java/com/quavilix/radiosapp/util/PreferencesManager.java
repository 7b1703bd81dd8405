/*
 * Singleton over one private SharedPreferences file holding a first-run flag, a last-update string
 * and an integer counter. initializeInstance must be called before getInstance.
 */
package com.quavilix.radiosapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferencesManager is a singleton class used to read/write values
 * in a centralized place
 *
 */

public class PreferencesManager {

    // Storage file name
    private static final String PREF_NAME = "com.radios.app.PREF_NAME";

    private static final String KEY_FIRST_TIME = "com.radios.app.FIRST_TIME";

    private static final String KEY_LAST_UPDATE = "com.radios.app.LAST_UPDATE";

    private static final String KEY_INTERSTITIAL = "com.radios.app.INTERSTITIAL";


    /** The shared preferences**/
    private final SharedPreferences mPref;

    /** The single instance **/
    private static PreferencesManager sInstance;

    /**
     * Only the first call creates the instance; later calls are ignored.
     */
    public static synchronized void initializeInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
    }

    // Getter
    public static synchronized PreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    //Private constructor
    //PRecondition: Context object must be non null
    private PreferencesManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


    //Setters and getters
    public void setFirstTime(boolean firstTime) {
        // commit writes to disk synchronously, blocking the calling thread until the write
        // finishes; every setter here does the same.
        mPref.edit().putBoolean(KEY_FIRST_TIME, firstTime).commit();
    }

    public boolean isFirstTime() {
        // Defaults to true, so a fresh install reports a first run until false is stored.
        return mPref.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setLastUpdate(String lastUpdate){
        mPref.edit().putString(KEY_LAST_UPDATE, lastUpdate).commit();
    }

    public String getLastUpdate(){
        // Falls back to a fixed default string when no value is stored.
        return mPref.getString(KEY_LAST_UPDATE, "2010-01-01");
    }

    public void setCount(Integer count) {
        mPref.edit().putInt(KEY_INTERSTITIAL, count).commit();
    }

    /**
     * Reads the current count, 0 when unset, adds one and commits; for example, a stored 4 becomes
     * 5.
     */
    public void addCount() {
        int count = getCount() + 1;
        mPref.edit().putInt(KEY_INTERSTITIAL, count).commit();
    }

    public Integer getCount() {
        return mPref.getInt(KEY_INTERSTITIAL, 0);
    }

}
