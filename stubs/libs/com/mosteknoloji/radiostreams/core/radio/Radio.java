// Stand-in for the radiostreams library's Radio (not served): its states, errors and listener.
package com.mosteknoloji.radiostreams.core.radio;

public abstract class Radio {

    public enum RadioState {
        RADIO_STATE_CONNECTING, RADIO_STATE_BUFFERING, RADIO_STATE_PLAYING, RADIO_STATE_STOPPED, RADIO_STATE_ERROR
    }

    public enum RadioError {
        RADIO_ERROR_PLAYLIST_PARSING, RADIO_ERROR_DECODING, RADIO_ERROR_NETWORK_ERROR, RADIO_ERROR_FILE_STREAM_OPEN
    }

    public interface RadioChangeListener {
        void radioStateChanged(RadioState radioState);

        void radioMetadataChanged(IcyMetadata icyMetadata);
    }
}
