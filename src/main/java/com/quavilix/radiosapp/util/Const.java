package com.quavilix.radiosapp.util;

import android.content.Context;

import com.quavilix.radiosapp.R;

import retrofit.RestAdapter;

public class Const {

    /**
     * The stations server, from the server_url setting; kept by getRestAdapter for the image URLs.
     */
    private static String sServerUrl;

    public static RestAdapter getRestAdapter(Context context) {
        sServerUrl = context.getString(R.string.server_url);
        return new RestAdapter.Builder()
                .setEndpoint(sServerUrl)
                .setConverter(new MySimpleXmlConverter())
                .build();
    }

    public static String getStationImage(String image) {
        return sServerUrl + "/servicio_radios/images/" + image;
    }
}
