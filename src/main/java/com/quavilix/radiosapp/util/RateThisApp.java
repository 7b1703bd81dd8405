/*
 * Keeps the install time, a start count and an opt-out flag in a private SharedPreferences file.
 * onStart updates the first two on each start, and showRateDialogIfNeeded reads all three to
 * decide whether to show the dialog. The dialog's buttons write back to the same file: Rate and No
 * thanks set the opt-out flag, while Later resets the install time and the count, so both limits
 * must be reached again.
 */
package com.quavilix.radiosapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.quavilix.radiosapp.BuildConfig;
import com.quavilix.radiosapp.R;

/**
 * Asks for a rating once the app has been installed for INSTALL_DAYS days and started LAUNCH_TIMES
 * times. Later starts the wait again; No thanks stops asking.
 */
public class RateThisApp {

    /**
     * BackgroundTest opens this file and its install_date key by name, so renaming them breaks it.
     */
    private static final String PREF_NAME = "com.radios.app.RATE_THIS_APP";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static final int INSTALL_DAYS = 7;
    private static final int LAUNCH_TIMES = 10;

    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only the first start records a time, so later starts do not move it.
        if (!pref.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.commit();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Whole days since install, rounded down: 6.9 days counts as 6, which is below
        // INSTALL_DAYS. With no stored date the base is 0, but the start count is then 0 as well,
        // so nothing is shown.
        long days = (System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, 0)) / DateUtils.DAY_IN_MILLIS;
        // Any one of the three conditions holds the dialog back: opted out, fewer than 7 days, or
        // fewer than 10 starts.
        if (pref.getBoolean(KEY_OPT_OUT, false) || days < INSTALL_DAYS
                || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                        // Rating also opts out, so the dialog does not come back after the store
                        // page is opened.
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts both waits from now: 7 more days and 10 more starts.
                        pref.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .show();
    }
}
