/*
 * Retrofit interface for the single GET call that fetches a StationList, passing the country code
 * and last-update value as query parameters and returning an Observable.
 */
package com.quavilix.radiosapp.service;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

import rx.Observable;

public interface ApiService {

    @Headers({
            "Content-Type: text/xml"
    })
    @GET("/servicio_radios/stations2.php")
    Observable<StationList> getStations(@Query("cc") String countryCode,
                                        @Query("lastUpdate") String lastUpdate
                                        );

}
