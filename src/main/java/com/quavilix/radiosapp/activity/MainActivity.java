/*
 * Main screen with per-category station lists, a status bar for the playing or last station, a
 * banner ad and an interstitial ad. Choosing a drawer category swaps in a new StationListFragment.
 * Choosing a station opens PlayerActivity with request code 100, and its return refreshes the
 * drawer favorites. After the service binds, onBackendConnected fills the status bar. onPause
 * schedules a repeating broadcast to AlarmReceiver and onResume cancels it, so the alarm stays
 * registered only while this screen is not in the foreground.
 */
package com.quavilix.radiosapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.callback.NavigationDrawerCallbacks;
import com.quavilix.radiosapp.fragment.NavigationDrawerFragment;
import com.quavilix.radiosapp.fragment.StationListFragment;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.AlarmReceiver;
import com.quavilix.radiosapp.util.Const;
import com.quavilix.radiosapp.util.PreferencesManager;
import com.quavilix.radiosapp.util.RateThisApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks, StationListFragment.OnStationSelectListener {

    private Toolbar mToolbar;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private RelativeLayout mStatus;
    private TextView mDescription;
    private ImageView mIcon;
    public AlarmManager alarmManager;
    public Intent alarmIntent;
    public PendingIntent pendingIntent;
    public static final String TAG = "Main";
    private int mCount;
    /**
     * One InterstitialAd object is reused; its listener reloads it after each close so isLoaded
     * can be true on a later resume.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        mDescription = (TextView) findViewById(R.id.description);
        mStatus = (RelativeLayout) findViewById(R.id.status_layout);
        mIcon = (ImageView) findViewById(R.id.icon);

        // The drawer fragment comes from the layout and must be present; setup ties it to the
        // drawer layout and the toolbar.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, ((DrawerLayout) findViewById(R.id.drawer)),
                mToolbar);
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);


        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // The launch intent goes through the same handler as later intents delivered to
        // onNewIntent.
        handleIntent(intent);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_interstitial_ad_id));

        //Re-request ad Interstitial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad resets mCount and loads the next ad, so the cycle of one loaded ad
                // at a time continues.
                mCount = 0;
                requestNewInterstitial();
            }
        });

        // Create ad request.
        requestNewInterstitial();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        boolean drawerOpen = mNavigationDrawerFragment.isDrawerOpen();
        if (!drawerOpen) {

        }
        // Returning false keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public void onNavigationDrawerItemSelected(String categoryId) {
        if (mToolbar != null)
            mToolbar.setTitle(categoryId);

        StationListFragment fragment = (StationListFragment) getFragmentManager().findFragmentByTag("StationListFragment");
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment);

        // Replacing under the tag "StationListFragment" swaps out whatever is in the container,
        // and the tag is what hideKeyboard uses to find it.
        fragment = StationListFragment.newInstance(categoryId, true, 0);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "StationListFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does default back handling
        // run.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshFavorites() {
        mNavigationDrawerFragment.refreshFavorites();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public void onStationSelected(Station station) {
        // The checks run in order. An open drawer takes the tap and closes. A station whose id
        // equals the more_stations string resource opens the drawer. Any other station opens the
        // player.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (getString(R.string.more_stations).equals(station.getId())) {
            mNavigationDrawerFragment.openDrawer();
        } else {
            Intent playerIntent = new Intent(this, PlayerActivity.class);
            playerIntent.putExtra("extra_station", station);
            startActivityForResult(playerIntent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three PlayerActivity launches use request code 100; result code and data are
        // ignored, so favorites refresh on every return from the player.
        if (requestCode == 100) {
            mNavigationDrawerFragment.refreshFavorites();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored count is reset to 0 whether or not an ad was ready. For example, a count of 4
        // with no loaded ad returns to 0 without showing anything.
        int count = PreferencesManager.getInstance().getCount();
        //Show the interstitial once the counter reaches 3
        if (count >= 3) {
            //Show AD Interstitial
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            PreferencesManager.getInstance().setCount(0);
        }

        // Pairs with setAlarm in onPause, so returning to this screen removes the pending
        // repeating alarm.
        cancelAlarm();
    }

    @Override
    protected void onPause() {
        setAlarm();
        super.onPause();
    }

    @Override
    void onBackendConnected() {
        // A playing station takes priority over the last station; with neither, the bar is hidden.
        // The click listeners read the station from the service when clicked, not when the bar is
        // filled.
        if (mRadioService.isPlaying()) {
            mStatus.setVisibility(View.VISIBLE);
            mDescription.setText(mRadioService.getStation().getName());
            Picasso.with(this).load(Const.getStationImage(mRadioService.getStation().getImage())).placeholder(R.drawable.ic_headphones).error(R.drawable.ic_headphones).into(mIcon);
            mStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPlayer(mRadioService.getStation());
                }
            });
        } else {
            if (mRadioService.getLastStation() != null) {
                mStatus.setVisibility(View.VISIBLE);
                mDescription.setText(mRadioService.getLastStation().getName());
                Picasso.with(this).load(Const.getStationImage(mRadioService.getLastStation().getImage())).placeholder(R.drawable.ic_headphones).error(R.drawable.ic_headphones).into(mIcon);
                mStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPlayer(mRadioService.getLastStation());
                    }
                });
            } else {
                mStatus.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPlayerVisible() {
        // Requires only a non-null service reference with a current station; it does not check
        // RadioServiceBound.
        return mRadioService != null && mRadioService.getStation() != null;
    }

    public void goToPlayer(Station station) {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("extra_station",
                station);
        startActivityForResult(playerIntent, 100);
    }

    /**
     * Uses the service's current station, so mRadioService must already be set.
     */
    public void goToPlayer() {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("extra_station",
                mRadioService.getStation());
        startActivityForResult(playerIntent, 100);
    }

    public void hideKeyboard() {
        StationListFragment fragment = (StationListFragment) getFragmentManager().findFragmentByTag("StationListFragment");
        // Does nothing when no tagged list fragment is attached.
        if (fragment != null)
            fragment.hideKeyboard();
    }

    public void setAlarm() {
        /* Retrieve a PendingIntent that will perform a broadcast */
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmIntent = new Intent(MainActivity.this, AlarmReceiver.class);
        // Request code 0 and no flags; cancelAlarm builds an identical intent so getBroadcast
        // yields a matching PendingIntent and cancel removes this alarm.
        pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, alarmIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);

        // The first broadcast fires one minute from now, then it repeats every getInterval
        // milliseconds. RTC alarms do not wake a sleeping device; they are delivered when it next
        // wakes.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                getInterval(), pendingIntent);
        Log.i(TAG, "Alarms set every two minutes.");
    }

    public void cancelAlarm() {
        /* Retrieve a PendingIntent that will perform a broadcast */
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmIntent = new Intent(MainActivity.this, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, alarmIntent, 0);

        alarmManager.cancel(pendingIntent);
    }

    private int getInterval() {
        int milliseconds = 1000;
        int seconds = 60;
        int m = 60;
        int h = 24;
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int below 2,147,483,647.
        int repeatMS = milliseconds * seconds * m * h;
        return repeatMS;
    }
}
