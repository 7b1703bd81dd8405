/*
 * Shows a full-screen splash, waits one second, then either opens MainActivity or, on first
 * launch, first downloads the station list for the app's country and caches it. The download runs
 * on the IO scheduler and its result is handled on the main thread. Leaving the screen cancels
 * both the wait and the download.
 */
package com.quavilix.radiosapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.RadioApp;
import com.quavilix.radiosapp.service.ApiClient;
import com.quavilix.radiosapp.service.StationList;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.PreferencesManager;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashScreenActivity extends AppCompatActivity {

    public static final String TAG = "SPLASH";
    private RadioApp mApp;
    private final Handler mHandler = new Handler();
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Jelly Bean, full screen uses the window flag; later versions hide the status bar
        // with a system UI flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_splash_screen);
        mApp = (RadioApp) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start resets the ad play counter that PlayerActivity uses.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PreferencesManager.getInstance().setCount(0);
                ApiClient apiClient = new ApiClient(SplashScreenActivity.this);
                // Only the first launch downloads stations. Success caches them, clears the
                // first-time flag and moves on. An error leaves the flag set, so a later start
                // tries again.
                if (PreferencesManager.getInstance().isFirstTime()) {
                    mSubscription = apiClient
                            .getStations(mApp.getAppCountryId(), PreferencesManager.getInstance().getLastUpdate())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<StationList>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    errorAlert();
                                }

                                @Override
                                public void onNext(StationList stationListData) {
                                    CacheManager.getInstance().storeStationListData(stationListData);
                                    PreferencesManager.getInstance().setFirstTime(false);
                                    mainActivity();
                                }
                            });
                } else {
                    mainActivity();
                }
            }
        };
        // Delays the work by 1000 ms so the splash stays visible.
        mHandler.postDelayed(runnable,1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash cancels its wait and download; onStart starts them again.
        mHandler.removeCallbacksAndMessages(null);
        if (mSubscription != null)
            mSubscription.unsubscribe();
    }

    /**
     * Finishing the splash keeps Back from returning to it.
     */
    private void mainActivity(){
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The alert only closes itself. The user stays on the splash until the activity starts again
     * and onStart retries.
     */
    private void errorAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.check_network));
        builder.setCancelable(true);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
