// Stand-in for the radiostreams library's HTTPRadio (not served). It connects to the stream URL on
// a thread of its own and reads it; there is no sound device, so the bytes are dropped.
package com.mosteknoloji.radiostreams.core.radio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class HTTPRadio extends Radio {

    private final URI uri;
    private volatile RadioChangeListener listener;
    private volatile RadioState state = RadioState.RADIO_STATE_STOPPED;
    private volatile RadioError error;
    /** The connection of the latest play(); pause() clears it, and older ones report nothing. */
    private volatile Object session;
    private volatile HttpURLConnection connection;
    private volatile float volume = 1f;

    public HTTPRadio(URI uri) {
        this.uri = uri;
    }

    public void setRadioChangeListener(RadioChangeListener radioChangeListener) {
        listener = radioChangeListener;
    }

    public void play() {
        final Object current = new Object();
        session = current;
        setState(RadioState.RADIO_STATE_CONNECTING, current);
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(current);
            }
        }, "HTTPRadio").start();
    }

    private void read(Object current) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) uri.toURL().openConnection();
            connection = c;
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail(RadioError.RADIO_ERROR_FILE_STREAM_OPEN, current);
                return;
            }
            InputStream in = c.getInputStream();
            setState(RadioState.RADIO_STATE_BUFFERING, current);
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                setState(RadioState.RADIO_STATE_PLAYING, current);
            }
            setState(RadioState.RADIO_STATE_STOPPED, current);
        } catch (IOException | IllegalArgumentException e) {
            fail(RadioError.RADIO_ERROR_NETWORK_ERROR, current);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(RadioError radioError, Object current) {
        if (session == current) {
            error = radioError;
            setState(RadioState.RADIO_STATE_ERROR, current);
        }
    }

    private void setState(RadioState radioState, Object current) {
        if (session == current && state != radioState) {
            state = radioState;
            RadioChangeListener l = listener;
            if (l != null) {
                l.radioStateChanged(radioState);
            }
        }
    }

    public void pause() {
        session = null;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        setState(RadioState.RADIO_STATE_STOPPED, null);
    }

    public boolean isPlaying() {
        return state == RadioState.RADIO_STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == RadioState.RADIO_STATE_STOPPED;
    }

    /**
     * The volume is stored but never used in this stub, since it drops the bytes it reads, whereas
     * the library's HTTPRadio applies it to the sound it plays.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public RadioError getRadioError() {
        return error;
    }
}
