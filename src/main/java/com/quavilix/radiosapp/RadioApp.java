/*
 * Sets up the process-wide cache and preferences singletons when the application starts, and keeps
 * the country id read from string resources so getAppCountryId can return it.
 */
package com.quavilix.radiosapp;

import android.app.Application;

import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;

public class RadioApp extends Application {

    private String mAppCountryId;

    @Override
    public void onCreate() {
        super.onCreate();


        CacheManager.initializeInstance(getApplicationContext());
        PreferencesManager.initializeInstance(getApplicationContext());

        mAppCountryId = getString(R.string.country_id);

    }
    public  String getAppCountryId(){
        return mAppCountryId;
    }
}
