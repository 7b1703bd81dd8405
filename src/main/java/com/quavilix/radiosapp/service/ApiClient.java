/*
 * Thin wrapper that creates the Retrofit ApiService from the shared rest adapter once per instance
 * and forwards station requests to it unchanged.
 */
package com.quavilix.radiosapp.service;

import android.content.Context;

import com.quavilix.radiosapp.util.Const;

import rx.Observable;

public class ApiClient {

    private ApiService mApiService;

    public ApiClient(Context context) {
        mApiService = Const.getRestAdapter(context).create(ApiService.class);
    }

    public Observable<StationList> getStations(String countryCode, String lastUpdate) {
        return mApiService.getStations(countryCode, lastUpdate);
    }
}
