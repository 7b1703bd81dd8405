/*
 * Plays the station passed in the launching intent through mRadioService and mirrors the radio's
 * state in the play button, a volume slider and progress dialogs. Once the backend connects,
 * onBackendConnected either keeps the stream already playing or starts this station, and
 * playStation then switches between pausing and running PlayAction, which calls playRadioState off
 * the main thread. The flags isPlaying, isLoading and cancelStation are shared by the click
 * handlers, every dialog's cancel listener, radioStateChanged and PlayAction. After a user cancel,
 * later state callbacks and the end of the task therefore pause the radio again. A play counter
 * kept in preferences shows an interstitial ad once it reaches three.
 */
package com.quavilix.radiosapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.callback.InitServiceRadioCallback;
import com.quavilix.radiosapp.fragment.StationListFragment;
import com.quavilix.radiosapp.model.Station;
import com.quavilix.radiosapp.service.RadioService;
import com.quavilix.radiosapp.util.CacheManager;
import com.quavilix.radiosapp.util.Const;
import com.quavilix.radiosapp.util.PreferencesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.Radio;
import com.software.shell.fab.ActionButton;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.net.URISyntaxException;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, Radio.RadioChangeListener, InitServiceRadioCallback, StationListFragment.OnStationSelectListener {

    /**
     * Intent key for the Parcelable Station. onCreate reads it, and onStationSelected writes it
     * when it relaunches this activity.
     */
    public static final String EXTRA_STATION = "extra_station";

    private ImageButton mFavoriteAction;
    private Station mStation;
    private ActionButton mPlayButton;
    private ImageView mVolume;
    /**
     * True while the user wants playback. playStation flips it, and every cancel, error and
     * failure path clears it.
     */
    private boolean isPlaying = false;
    private DiscreteSeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    private InterstitialAd mInterstitialAd;

    /**
     * Lets radioStateChanged check that the activity is not finishing before it builds a dialog on
     * it.
     */
    private final WeakReference<PlayerActivity> playerActivityWeakRef = new WeakReference<>(this);

    /**
     * The buffering or connecting dialog. Each such state replaces it, and each new state
     * dismisses the old one first.
     */
    private ProgressDialog mDialog;
    private TextView status;
    /**
     * Set when the user cancels any loading dialog. Reset only when the next PlayAction starts, so
     * until then every state change pauses the radio.
     */
    private boolean cancelStation = false;
    /**
     * True while PlayAction's own dialog is up. It stops radioStateChanged from stacking a second
     * buffering or connecting dialog on top.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys change the music stream, the same stream the slider
        // drives.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_player);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Launching without extras or without this key fails here, and later code dereferences
        // mStation without checks.
        mStation = getIntent().getExtras().getParcelable(EXTRA_STATION);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.share_action).setOnClickListener(this);

        mPlayButton = (ActionButton) findViewById(R.id.play_button);
        mPlayButton.playShowAnimation();
        mPlayButton.setOnClickListener(this);

        mVolume = (ImageView) findViewById(R.id.volume);

        mFavoriteAction = (ImageButton) findViewById(R.id.favorite_action);
        mFavoriteAction.setOnClickListener(this);

        // mStation must be set before these run, because all three read it to fill the views and
        // pick the region for the station list.
        initStation();
        initControls();
        populateSelectedStation();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_interstitial_ad_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Mutes the player while the interstitial is on screen.
                if (mRadioService.getRadio() != null) {
                    mRadioService.getRadio().setVolume(0);
                    mRadioService.getRadio().setVolume(0);
                }
            }

            @Override
            public void onAdClosed() {
                // Restores the player volume from the current music stream index, passed as a
                // float (index 7 becomes 7.0f).
                float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mRadioService.getRadio() != null) {
                    mRadioService.getRadio().setVolume(vol);
                    mRadioService.getRadio().setVolume(vol);
                }
                // An interstitial is shown once, so a new one is loaded right away for the next
                // turn.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initStation() {
        // The favorite icon is filled when the cache holds an entry with this station's id.
        if (CacheManager.getInstance().getFavorite(mStation.getId()) != null) {
            mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_red);
        } else {
            mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_outline);
        }
        ((TextView) findViewById(R.id.name)).setText(mStation.getName());
        ((TextView) findViewById(R.id.region)).setText(mStation.getRn());
        // Logo URL comes from Const.getStationImage. The placeholder shows while loading and stays
        // if loading fails.
        Picasso.with(this)
                .load(Const.getStationImage(mStation.getImage()))
                .placeholder(R.drawable.radio_holder)
                .error(R.drawable.radio_holder)
                .into((ImageView) findViewById(R.id.logoLayout));
    }

    /**
     * The slider runs from 0 to the stream's maximum index and starts at the current one. Any
     * exception is only logged and leaves the controls partly set up.
     */
    private void initControls() {
        try {
            volumeSeekbar = (DiscreteSeekBar) findViewById(R.id.slider);
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // Icon by index: 0 is off, 1 to 10 is down, anything above 10 is up. With a
                    // maximum of 15, value 12 shows the up icon and value 4 the down icon.
                    switch (value) {
                        case 0:
                            mVolume.setImageResource(R.drawable.ic_av_volume_off_gray);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            mVolume.setImageResource(R.drawable.ic_av_volume_down_gray);
                            break;
                        default:
                            mVolume.setImageResource(R.drawable.ic_av_volume_up_gray);
                            break;
                    }
                    // Flag 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the ad when the play counter has reached three. The counter is reset even when no
        // ad is loaded, so that turn is skipped rather than delayed.
        if (PreferencesManager.getInstance().getCount() >= 3) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            PreferencesManager.getInstance().setCount(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Called once the radio service is bound. isPlaying is cleared first so the playStation calls
     * below always take the play branch.
     */
    @Override
    void onBackendConnected() {
        isPlaying = false;

        if (mRadioService.isPlaying()) {
            // Stations are compared by name, so a different station with the same name is treated
            // as already playing and is not restarted.
            if (mStation.getName().equals(mRadioService.getStation().getName())) {
                isPlaying = true;
                mPlayButton.setImageResource(R.drawable.ic_av_pause);
            } else {
                try {
                    // Another station is playing; its stream is paused before this station is
                    // handed to the service.
                    mRadioService.pauseRadioState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRadioService.start(mStation);
                playStation();
            }
        } else {
            mRadioService.start(mStation);
            playStation();
        }

    }

    /**
     * Toggles playback. With isPlaying set, it pauses the service and hides the button; otherwise
     * it shows pause and starts PlayAction.
     */
    public void playStation() {
        if (isPlaying) {
            mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
            mPlayButton.playHideAnimation();
            isPlaying = false;
            try {
                mRadioService.pauseRadioState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isPlaying = true;
            mPlayButton.setImageResource(R.drawable.ic_av_pause);
            // The button is hidden after a pause or an error, so it is shown again here.
            if (mPlayButton.isHidden()) {
                mPlayButton.playShowAnimation();
            }
            // playRadioState may block on the network, so it runs in the task's background thread;
            // each run builds a new task and dialog.
            new PlayAction().execute();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.play_button:
                playStation();
                break;
            case R.id.favorite_action:
                if (mStation != null) {
                    // Toggles the favorite, then re-reads the cache so the icon matches the stored
                    // result rather than the previous icon.
                    CacheManager.getInstance().addOrRemoveFavorites(mStation);
                    if (CacheManager.getInstance().getFavorite(mStation.getId()) != null) {
                        mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_red);
                    } else {
                        mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_outline);
                    }
                }
                break;
            case R.id.share_action:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text in the form "Name: url", using the station's first streaming
                // URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mStation.getName() + ": " + mStation.getStreaming1URL());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
    }

    @Override
    public void radioMetadataChanged(IcyMetadata icyMetadata) {
        // Metadata updates are accepted but change nothing on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // After the hardware keys change the stream volume, the slider is moved to the new index.
        // Returning true consumes the key-up.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekbar.setProgress(curVolume);

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void radioStateChanged(final Radio.RadioState radioState) {

        // The radio can call back from another thread, so all view and dialog work is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is closed first, so at most one state dialog is open at a
                // time.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // After a user cancel, every later state pauses the service again, so a stream
                // that keeps connecting does not resume on its own.
                if (cancelStation) {
                    mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                    isPlaying = false;
                    try {
                        mRadioService.pauseRadioState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                switch (radioState) {
                    case RADIO_STATE_BUFFERING:
                        // Skipped when the activity is finishing, or when PlayAction's loading
                        // dialog is already showing.
                        if (playerActivityWeakRef.get() != null && !playerActivityWeakRef.get().isFinishing() && !isLoading) {
                            mDialog = new ProgressDialog(PlayerActivity.this);
                            mDialog.setTitle(mStation.getName());
                            mDialog.setMessage(getString(R.string.buffering));
                            mDialog.setIndeterminate(true);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setCancelable(true);
                            // Cancelling marks the station cancelled and pauses the radio
                            // directly, so later callbacks see cancelStation and keep it paused.
                            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    cancelStation = true;
                                    mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                                    isPlaying = false;

                                    try {
                                        mRadioService.getRadio().pause();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mDialog.show();
                        }
                        break;
                    case RADIO_STATE_CONNECTING:
                        // Same guard and cancel handling as buffering, with the connecting
                        // message.
                        if (playerActivityWeakRef.get() != null && !playerActivityWeakRef.get().isFinishing() && !isLoading) {
                            mDialog = new ProgressDialog(PlayerActivity.this);
                            mDialog.setTitle(mStation.getName());
                            mDialog.setMessage(getString(R.string.connecting));
                            mDialog.setIndeterminate(true);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setCancelable(true);
                            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    cancelStation = true;
                                    mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                                    isPlaying = false;

                                    try {
                                        mRadioService.getRadio().pause();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });
                            mDialog.show();
                        }
                        break;
                    // mDialog has already been dismissed above if it was showing; the button only
                    // switches to pause.
                    case RADIO_STATE_PLAYING:
                        if (mDialog != null) mDialog.dismiss();
                        mPlayButton.setImageResource(R.drawable.ic_av_pause);
                        break;
                    case RADIO_STATE_STOPPED:
                        if (mDialog != null) mDialog.dismiss();
                        mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                        break;
                    // Errors hide the play button, show a toast chosen by the radio's error kind,
                    // then pause the service so no retry runs.
                    case RADIO_STATE_ERROR:
                        mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                        mPlayButton.playHideAnimation();
                        isPlaying = false;

                        if (mRadioService != null) {
                            if (mRadioService.getRadio() != null) {
                                switch (mRadioService.getRadio().getRadioError()) {
                                    case RADIO_ERROR_PLAYLIST_PARSING:
                                        Toast.makeText(PlayerActivity.this, getString(R.string.error1), Toast.LENGTH_LONG).show();
                                        break;
                                    case RADIO_ERROR_DECODING:
                                        Toast.makeText(PlayerActivity.this, getString(R.string.error2), Toast.LENGTH_LONG).show();
                                        break;
                                    case RADIO_ERROR_NETWORK_ERROR:
                                        Toast.makeText(PlayerActivity.this, getString(R.string.error3), Toast.LENGTH_LONG).show();
                                        break;
                                    case RADIO_ERROR_FILE_STREAM_OPEN:
                                        Toast.makeText(PlayerActivity.this, getString(R.string.error4), Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(PlayerActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                            try {
                                mRadioService.pauseRadioState();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Any other state shows the play icon without touching isPlaying.
                    default:
                        mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                        break;
                }
            }
        });
    }

    @Override
    public void onInit(Station station) {

    }

    /**
     * Picking a station from the embedded list opens a new PlayerActivity for it and finishes this
     * one, so the back stack keeps a single player.
     */
    @Override
    public void onStationSelected(Station station) {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra(PlayerActivity.EXTRA_STATION, station);
        startActivityForResult(playerIntent, 100);
        finish();
    }

    public void populateSelectedStation() {
        // On ldpi and mdpi screens the station list is hidden; otherwise a list for this station's
        // region is put into the container.
        if (getDensityName(this).equals("ldpi") || getDensityName(this).equals("mdpi")) {

            findViewById(R.id.stations).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stations).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);

            StationListFragment fragment = (StationListFragment) getFragmentManager().findFragmentByTag("StationListFragment");

            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment);
            }
            fragment = StationListFragment.newInstance(mStation.getRn(), false, 5);

            // The fragment is registered under the same tag that the lookup above searches for.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, "StationListFragment")
                    .commit();
        }
    }

    /**
     * Maps display density to a bucket name by checking thresholds from high to low. For example,
     * 2.625 gives xhdpi, 1.0 gives mdpi and 0.75 gives ldpi.
     */
    private String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Shows a cancellable loading dialog, calls playRadioState in the background, then reconciles
     * the result with any cancel and counts successful plays.
     */
    private class PlayAction extends AsyncTask<String, Void, Boolean> {

        /**
         * Built when the task is constructed, which playStation does on the UI thread.
         */
        ProgressDialog dialog = new ProgressDialog(PlayerActivity.this);

        @Override
        protected void onPreExecute() {
            // Marks loading so state dialogs stay hidden, and clears any earlier cancel for this
            // new attempt.
            isLoading = true;
            cancelStation = false;
            dialog.setTitle(mStation.getName());
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelStation = true;
                    mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                    isPlaying = false;
                    try {
                        mRadioService.getRadio().pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Consumes every key while the dialog is up. Back pauses the radio, then calls
            // cancel(), which also runs the cancel listener above.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        cancelStation = true;
                        mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                        isPlaying = false;

                        try {
                            mRadioService.getRadio().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                    return true;
                }
            });
            dialog.show();


        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                mRadioService.playRadioState();
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The field is nulled only on this path. A dialog the user already cancelled is left
            // as is.
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // A failed start shows the play icon and a toast.
            if (!result) {
                mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                isPlaying = false;
                Toast.makeText(PlayerActivity.this, getString(R.string.error4), Toast.LENGTH_LONG).show();
            }
            // The user cancelled while loading. playRadioState may still have started the stream,
            // so it is paused here.
            if (cancelStation) {
                mPlayButton.setImageResource(R.drawable.ic_av_play_arrow);
                isPlaying = false;

                try {
                    mRadioService.getRadio().pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Counts only plays that were not cancelled or failed. For example, a count of 2
            // becomes 3, which shows a loaded ad and resets the count to 0.
            if (isPlaying) {
                PreferencesManager.getInstance().addCount();
                if (PreferencesManager.getInstance().getCount() >= 3) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    PreferencesManager.getInstance().setCount(0);
                }
            }
            // Cleared last so that buffering or connecting states after this point can show their
            // own dialog.
            isLoading = false;
        }
    }
}
