/*
 * Bound Android service that holds the selected station and the HTTPRadio playing it. Clients
 * bind, reach the service through LocalBinder, call start with a station, then call playRadioState
 * to open that station's first streaming URL. Calling pauseRadioState, or calling playRadioState
 * while the radio is playing, stops the player and drops it, so the next play builds a fresh
 * HTTPRadio. Set the radio change listener before playing, because it is attached only when a
 * player is created.
 */
package com.quavilix.radiosapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavilix.radiosapp.callback.InitServiceRadioCallback;
import com.quavilix.radiosapp.model.Station;
import com.mosteknoloji.radiostreams.core.radio.HTTPRadio;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;

public class RadioService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private Station mStation;
    private Station mLastStation;
    private InitServiceRadioCallback mListener;
    private Radio.RadioChangeListener mRadioListener;
    private HTTPRadio mRadio;
    private boolean isPlaying;

    /**
     * Reports the current station, which may still be null, to any listener registered earlier,
     * then hands out the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mListener != null)
            mListener.onInit(mStation);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {

        public RadioService getService() {
            return RadioService.this;
        }

        public void setListener(InitServiceRadioCallback callback) {
            mListener = callback;
        }

    }

    /**
     * Only records the station; no stream opens until playRadioState. mLastStation gets the same
     * value, and nothing in this class clears it.
     */
    public void start(Station station) {
        mStation = station;
        mLastStation = station;
    }

    /**
     * Pauses when playing and resumes when paused; in any other state it does nothing. Unlike
     * pauseRadioState, it keeps the player and leaves the isPlaying flag unchanged.
     */
    public void toggleRadioState() {
        if (mRadio.isPlaying())
            mRadio.pause();
        else if (mRadio.isPaused()) {
            mRadio.play();
        }

    }

    public void pauseRadioState() throws Exception {
        if (mRadio != null) {
            mRadio.pause();
            mRadio = null;
        }
        isPlaying = false;
    }

    public void playRadioState() throws URISyntaxException, ProtocolException, Exception {
        if (mRadio != null && mRadio.isPlaying()) {
            mRadio.pause();
            mRadio = null;
            isPlaying = false;
        } else {
            mRadio = new HTTPRadio(new URI(mStation.getStreaming1URL()));
            mRadio.setRadioChangeListener(mRadioListener);
            mRadio.play();
            isPlaying = true;
        }
    }

    public void setRadioListener(Radio.RadioChangeListener listener) {
        mRadioListener = listener;
    }

    public void setListener(InitServiceRadioCallback listener) {
        mListener = listener;
    }

    public HTTPRadio getRadio() {
        return mRadio;
    }

    public Station getStation() {
        return mStation;
    }

    public Station getLastStation() {
        return mLastStation;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
