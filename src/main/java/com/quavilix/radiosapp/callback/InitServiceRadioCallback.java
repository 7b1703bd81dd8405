package com.quavilix.radiosapp.callback;

import com.quavilix.radiosapp.model.Station;

/**
 * Told by RadioService, when it is bound, which station it holds.
 */
public interface InitServiceRadioCallback {
    void onInit(Station station);
}
